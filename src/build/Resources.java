/*
 * Copies each unpacked AAR's res tree under target/aar-res, rewriting its values XML, and gathers
 * every @+id name used by AAR and app layouts into one generated ids.xml. It then runs aapt once
 * over the app, the copies and that file. Only after aapt succeeds does R.txt exist; it is read
 * back so that each AAR package outside APP_PACKAGES gets an R whose fields carry the app's ids.
 * The id scan must therefore finish before aapt starts.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step: runs Debian's aapt1 over the app's resources and those of every unpacked AAR, writes the app's R
 * classes (one id set for all app R packages) and one R per AAR package with that AAR's symbols at the app's ids.
 * Arguments: project dir, framework-res.apk.
 */
public class Resources {
    /**
     * Colon-separated, the form --extra-packages takes. The final loop also skips any AAR package
     * whose name occurs anywhere in this text.
     */
    static final String APP_PACKAGES = "ch.abacus.android.abaclik2:ch.abacus.abaclik3:ch.abacus.docscan:ch.abacus.android.lib"
            + ":ch.abacus.android.lib.timespinner:ch.abacus.android.abainbox";
    /**
     * Matches a self-closing id declaration: <id name="done"/> is rewritten to <item type="id"
     * name="done"/>.
     */
    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
    /**
     * Name before format: <attr name="android:textSize" format="dimension" keeps only <attr
     * name="android:textSize".
     */
    static final Pattern ANDROID_ATTR_FORMAT = Pattern.compile("(<attr\\s+name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"");
    /**
     * Format before name: <attr format="color" name="android:textColor" becomes <attr
     * name="android:textColor".
     */
    static final Pattern ANDROID_ATTR_FORMAT2 = Pattern.compile("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:[^\"]+\")");
    /**
     * Captures the name after @+id/, e.g. "header.title" from @+id/header.title. Only letters,
     * digits, underscore and dot are taken.
     */
    static final Pattern NEW_ID = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
    /**
     * The first package attribute in an AAR manifest decides which package its R class is written
     * to.
     */
    static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    /**
     * A missing args[0] or args[1] ends in an ArrayIndexOutOfBoundsException. args[1] reaches aapt
     * through -I.
     */
    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = base.resolve("target");
        Path aars = target.resolve("aar");
        Path aarRes = target.resolve("aar-res");
        Path idsRes = target.resolve("ids-res/values");
        Path appRes = base.resolve("src/main/res");
        // Both directories are created up front. Files.walk in collectIds throws on a missing
        // directory, and aapt gets the app res dir through -S.
        Files.createDirectories(idsRes);
        Files.createDirectories(appRes);

        List<Path> aarDirs = new ArrayList<>();
        if (Files.isDirectory(aars)) {
            try (Stream<Path> s = Files.list(aars)) {
                // Sorting fixes the -S order and which AAR wins when two share a package, so every
                // run gives the same result.
                s.filter(Files::isDirectory).sorted().forEach(aarDirs::add);
            }
        }
        TreeSet<String> ids = new TreeSet<>();
        List<String> resDirs = new ArrayList<>();
        for (Path aar : aarDirs) {
            Path res = aar.resolve("res");
            // An AAR without res is left out of aapt's inputs but can still get an R class below.
            if (!Files.isDirectory(res)) continue;
            Path out = aarRes.resolve(aar.getFileName()).resolve("res");
            // Besides copying, this adds the AAR layouts' @+id names to ids.
            copyRewritten(res, out, ids);
            resDirs.add(out.toString());
        }
        // The app's own res is only scanned for ids, never copied or rewritten.
        collectIds(appRes, ids);
        StringBuilder idsXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // The TreeSet keeps names unique and sorted, so an id used by several layouts is declared
        // once.
        for (String id : ids) idsXml.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.writeString(idsRes.resolve("ids.xml"), idsXml.append("</resources>\n"));

        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        // -m puts R.java under package directories inside -J. --auto-add-overlay lets the extra -S
        // directories add resources that the app res does not have.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-crunch",
                "--no-version-vectors", "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", args[1],
                "-S", appRes.toString()));
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        // -S takes a res directory, so the parent of ids-res/values is passed.
        cmd.addAll(List.of("-S", idsRes.getParent().toString()));
        Path assets = base.resolve("src/main/assets");
        // Asset directories are passed only when they exist.
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        Path generatedAssets = base.resolve("target/generated-assets");
        if (Files.isDirectory(generatedAssets)) { cmd.add("-A"); cmd.add(generatedAssets.toString()); }
        cmd.addAll(List.of("--extra-packages", APP_PACKAGES, "-J", rDir.toString(),
                "--output-text-symbols", target.toString(), "-F", target.resolve("resources.ap_").toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // aapt prints to this process's console. A non-zero exit stops before any R.txt is read.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // App values keyed by "type name", e.g. "id name_text" → "0x7f0a0012".
        Map<String, String> app = readSymbols(target.resolve("R.txt"));
        Map<String, Map<String, String[]>> byPackage = new TreeMap<>();
        for (Path aar : aarDirs) {
            Path rTxt = aar.resolve("R.txt");
            Path manifest = aar.resolve("AndroidManifest.xml");
            if (!Files.exists(rTxt) || !Files.exists(manifest)) continue;
            Matcher m = PACKAGE.matcher(Files.readString(manifest));
            if (!m.find()) continue;
            // AARs with the same manifest package share one map. For a symbol both declare, the
            // later AAR in sorted order wins.
            Map<String, String[]> symbols = byPackage.computeIfAbsent(m.group(1), k -> new TreeMap<>());
            for (String line : Files.readAllLines(rTxt)) {
                // This is the same split as readSymbols, but the whole field array is kept because
                // writeR needs the declared Java type and the name.
                String[] f = line.split(" ", 4);
                if (f.length == 4) symbols.put(f[1] + " " + f[2], f);
            }
        }
        for (Map.Entry<String, Map<String, String[]>> e : byPackage.entrySet()) {
            String pkg = e.getKey();
            // These packages already have an R from --extra-packages. Writing one here would
            // replace the R.java aapt put at the same path.
            if (pkg.equals("ch.abacus.android.abaclik3") || APP_PACKAGES.contains(pkg)) continue;
            writeR(rDir, pkg, e.getValue(), app);
        }
    }

    /**
     * Files.walk yields a directory before its contents, so each directory exists before files are
     * written into it; the root itself maps to "to". The parent directory's name picks the
     * treatment. XML under values, values-de and the like gets the three rewrites. Other XML is
     * only scanned for @+id names and written unchanged. All other files are copied, replacing
     * earlier copies.
     */
    static void copyRewritten(Path from, Path to, TreeSet<String> ids) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path f : (Iterable<Path>) s::iterator) {
                // e.g. from/layout/a.xml goes to to/layout/a.xml.
                Path dest = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) { Files.createDirectories(dest); continue; }
                String dir = f.getParent().getFileName().toString();
                if (f.toString().endsWith(".xml")) {
                    String text = Files.readString(f, StandardCharsets.UTF_8);
                    if (dir.startsWith("values")) {
                        text = ID_TAG.matcher(text).replaceAll("<item type=\"id\" name=\"$1\"/>");
                        text = ANDROID_ATTR_FORMAT.matcher(text).replaceAll("$1");
                        text = ANDROID_ATTR_FORMAT2.matcher(text).replaceAll("<attr $1");
                    } else {
                        Matcher m = NEW_ID.matcher(text);
                        while (m.find()) ids.add(m.group(1));
                    }
                    Files.writeString(dest, text, StandardCharsets.UTF_8);
                } else {
                    Files.copy(f, dest, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Same @+id scan as copyRewritten, without copying: non-XML files and values directories are
     * skipped.
     */
    static void collectIds(Path res, TreeSet<String> ids) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : (Iterable<Path>) s::iterator) {
                if (!f.toString().endsWith(".xml") || f.getParent().getFileName().toString().startsWith("values")) continue;
                Matcher m = NEW_ID.matcher(Files.readString(f, StandardCharsets.UTF_8));
                while (m.find()) ids.add(m.group(1));
            }
        }
    }

    /** R.txt lines: "int type name value" or "int[] styleable name { a, b }", keyed by "type name". */
    static Map<String, String> readSymbols(Path rTxt) throws IOException {
        // R.txt order is kept, and lines with fewer than four fields are skipped. "int id
        // name_text 0x7f0a0012" gives key "id name_text" and value "0x7f0a0012". For an int[] line
        // the split stops at four fields, so the value is the whole "{ 0x..., 0x... }".
        Map<String, String> map = new LinkedHashMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            String[] f = line.split(" ", 4);
            if (f.length == 4) map.put(f[1] + " " + f[2], f[3]);
        }
        return map;
    }

    /**
     * Each AAR symbol takes the app's value for the same type and name, and fields are grouped
     * into one nested class per type, types in alphabetical order. A symbol the app lacks gets "{
     * }" for arrays, 0 for styleable indices and -1 otherwise, so R still compiles. For example, a
     * missing int styleable Foo_bar becomes public static int Foo_bar = 0;.
     */
    static void writeR(Path rDir, String pkg, Map<String, String[]> symbols, Map<String, String> app) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>(Comparator.naturalOrder());
        for (String[] f : symbols.values()) {
            String value = app.get(f[1] + " " + f[2]);
            boolean array = f[0].equals("int[]");
            if (value == null) value = array ? "{ }" : (f[1].equals("styleable") ? "0" : "-1");
            types.computeIfAbsent(f[1], k -> new StringBuilder())
                    .append("    public static ").append(f[0]).append(' ').append(f[2]).append(" = ")
                    .append(value).append(";\n");
        }
        StringBuilder java = new StringBuilder("package ").append(pkg).append(";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet()) {
            java.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
        }
        java.append("}\n");
        // Package a.b is written to rDir/a/b/R.java.
        Path dir = rDir.resolve(pkg.replace('.', '/'));
        Files.createDirectories(dir);
        Files.writeString(dir.resolve("R.java"), java);
    }
}
