// Stand-in for the PCG host's code generator: fills a mode's C and header templates with
// FreeMarker from the mode's configuration and writes the driver files.
package host;

import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import freemarker.template.Configuration;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CodeGenerator {

    /**
     * For a mode on the generate list, writes module.c and module.h (such as tmr0.c) into the
     * folder, then calls the mode's codeGenerationSuccessful(), or codeGenerationFailed() when a
     * template fails.
     *
     * @return what was done, for the host's log
     */
    public static String generate(ModuleMode mode, Path folder) {
        if (!mode.isOnGenerateList()) {
            return mode.getModuleName() + " is not on the generate list";
        }
        List<Map<String, Object>> initializers = new ArrayList<>();
        for (Initializer initializer : mode.getDataModel().getInitializers()) {
            Map<String, Integer> registers = new LinkedHashMap<>();
            for (Register register : initializer.getRegisters()) {
                registers.put(register.getName(), register.getValue());
            }
            initializers.add(Map.of("name", initializer.getName(), "comment", initializer.getComment(),
                    "registers", registers, "settings", initializer.getAdditionalSettings()));
        }
        Map<String, Object> data = new HashMap<>();
        data.put("module", mode.getModuleName());
        data.put("initializers", initializers);
        data.put("interrupt", !mode.getDataModel().getInterrupts().isEmpty());
        data.put("ticker", mode.getSaveConfiguration().getSetting("ticker"));
        Configuration configuration = new Configuration(Configuration.VERSION_2_3_35);
        configuration.setClassForTemplateLoading(mode.getClass(), "/");
        String base = mode.getModuleName().toLowerCase();
        try {
            String c = fill(configuration, mode.getCTemplate(), data);
            String h = fill(configuration, mode.getHTemplate(), data);
            Files.createDirectories(folder);
            Files.writeString(folder.resolve(base + ".c"), c);
            Files.writeString(folder.resolve(base + ".h"), h);
        } catch (IOException | TemplateException e) {
            mode.codeGenerationFailed();
            return "Generation failed: " + e.getMessage();
        }
        mode.codeGenerationSuccessful();
        return "Generated " + base + ".c and " + base + ".h in " + folder.toAbsolutePath();
    }

    private static String fill(Configuration configuration, String template, Map<String, Object> data)
            throws IOException, TemplateException {
        StringWriter text = new StringWriter();
        configuration.getTemplate(template).process(data, text);
        return text.toString();
    }
}
