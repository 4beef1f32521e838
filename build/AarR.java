import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Build step: an AAR's classes.jar holds no R class; Android's build makes one from the AAR's R.txt.
 * This does the same for the AARs on the class path. A library's R.txt leaves its ids 0, so each
 * resource gets one app id (0x7fTTNNNN), shared by every package that declares it; styleable
 * indices stay as they are.
 * Usage: java AarR.java OUT_DIR PACKAGE R.txt [PACKAGE R.txt ...]
 */
public class AarR {
    public static void main(String[] args) throws Exception {
        Map<String, Integer> ids = new LinkedHashMap<>();
        Map<String, Integer> typeIds = new LinkedHashMap<>();
        for (int i = 1; i + 1 < args.length; i += 2) {
            String pkg = args[i];
            // "int[] styleable Name { 0x1, 0x2 }" or "int id name 0x7f0a0001"
            Map<String, StringBuilder> types = new LinkedHashMap<>();
            for (String line : Files.readAllLines(Path.of(args[i + 1]))) {
                String[] f = line.split(" ", 4);
                if (f.length < 4) continue;
                if (f[0].equals("int") && !f[1].equals("styleable")) {
                    int type = typeIds.computeIfAbsent(f[1], k -> typeIds.size() + 1);
                    int id = ids.computeIfAbsent(f[1] + "/" + f[2],
                            k -> 0x7f000000 | type << 16 | (int) ids.keySet().stream().filter(n -> n.startsWith(f[1] + "/")).count());
                    f[3] = "0x" + Integer.toHexString(id);
                }
                types.computeIfAbsent(f[1], k -> new StringBuilder())
                        .append("    public static ").append(f[0]).append(' ').append(f[2])
                        .append(" = ").append(f[3]).append(";\n");
            }
            StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
            types.forEach((type, fields) ->
                    src.append("  public static final class ").append(type).append(" {\n").append(fields).append("  }\n"));
            src.append("}\n");
            Path out = Path.of(args[0], pkg.replace('.', '/'), "R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, src);
        }
    }
}
