/*
 * Runs the resource half of an Android build as plain command-line steps. It first clears its own
 * output trees and copies the app sources, then takes each AAR under aar/main and then aar/test in
 * file-name order. Each AAR's jars are unpacked into that scope's classes directory, its manifest
 * package and R.txt are recorded, and its res/ is rewritten by sanitizeRes into its own directory,
 * which becomes one -S argument. When all AARs are done, a single aapt run compiles the app res
 * together with every rewritten library res. writeLibraryRClasses then reads the R.txt that run
 * wrote, so it must come after it, and the Robolectric properties file is written last, pointing
 * at those outputs.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Build helper, run by Maven (exec-maven-plugin, phase generate-sources) as a JDK single-file program:
 *   java src/build/AndroidResources.java BASEDIR TARGET FRAMEWORK_RES_APK APP_PACKAGE
 *
 * Sources: src/main/java and stubs/src are copied to TARGET/app-sources, less the files named in
 * src/build/not-built.txt (files that do not compile yet; the list only shrinks).
 * Input: AAR files copied by maven-dependency-plugin into TARGET/aar/main and TARGET/aar/test.
 * Output:
 *   - classes of every AAR (classes.jar + libs/*.jar) unpacked into TARGET/classes (main) or TARGET/test-classes (test)
 *   - res/ of every AAR, rewritten so that aapt v1 (Android 10) accepts what aapt2 accepts, in TARGET/android/res/NAME
 *   - R.java for the app package (aapt) and, per library package, an R.java holding only the symbols of that
 *     library's R.txt with the merged ids, in TARGET/generated-sources/r
 *   - TARGET/android/resources.ap_ (compiled resources) and TARGET/android/R.txt
 *   - TARGET/generated-test-resources/robolectric/com/android/tools/test_config.properties for Robolectric
 */
public class AndroidResources {
    static final int FRAMEWORK_API = 29; // API level of /usr/share/android-framework-res/framework-res.apk (Android 10)
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    /**
     * Used in two ways: as a plain substring test on rewritten XML in sanitizeRes, and as the DOM
     * namespace URI when extractInlineResources looks up aapt:attr elements.
     */
    static final String AAPT_NS = "http://schemas.android.com/aapt";

    public static void main(String[] args) throws Exception {
        // All four positional arguments are read before anything is deleted, so a missing one
        // throws ArrayIndexOutOfBoundsException with no files touched. Paths are made absolute so
        // the ones passed to aapt and written into the properties file do not depend on the
        // working directory.
        Path base = Paths.get(args[0]).toAbsolutePath(), target = Paths.get(args[1]).toAbsolutePath();
        String frameworkRes = args[2], appPackage = args[3];
        Path exploded = target.resolve("aar-exploded"), androidOut = target.resolve("android"), rDir = target.resolve("generated-sources/r");
        Path appSources = target.resolve("app-sources");
        // Only these four trees are cleared; classes and test-classes are not among them, so jar
        // contents are unpacked over whatever those directories already hold.
        for (Path p : List.of(exploded, androidOut, rDir, appSources)) deleteTree(p);
        copySources(base, appSources);
        // This empty assets directory gives the Robolectric config a directory to name when the
        // app has no src/main/assets.
        Files.createDirectories(androidOut.resolve("assets"));
        Files.createDirectories(rDir);

        List<String> resArgs = new ArrayList<>();
        SortedMap<String, List<Path>> packages = new TreeMap<>(); // library package -> R.txt files of its AARs
        // Counts every AAR, including those with no res or no manifest; it is used only in the
        // summary line.
        int libs = 0;
        for (String scope : List.of("main", "test")) {
            Path aarDir = target.resolve("aar").resolve(scope);
            // A scope without an AAR directory is skipped, so a build with no test AARs still
            // runs.
            if (!Files.isDirectory(aarDir)) continue;
            Path classesOut = target.resolve(scope.equals("main") ? "classes" : "test-classes");
            List<Path> aars;
            // Sorting by file name fixes the unpack order, so when two jars hold the same class
            // file the later AAR's copy wins; it also fixes the order of the -S arguments.
            try (Stream<Path> s = Files.list(aarDir)) { aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
            for (Path aar : aars) {
                libs++;
                // The AAR file name without its extension, e.g. foo.aar gives foo, names both the
                // exploded directory and the rewritten res directory.
                String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                Path dir = exploded.resolve(scope).resolve(name);
                unzip(aar, dir);
                List<Path> jars = new ArrayList<>();
                // classes.jar is unpacked before the jars under libs/, which come in listing
                // order.
                if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
                if (Files.isDirectory(dir.resolve("libs")))
                    try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add); }
                for (Path jar : jars) unzipClasses(jar, classesOut);
                Path manifest = dir.resolve("AndroidManifest.xml");
                if (Files.exists(manifest)) {
                    // The package comes from the first package="..." in the raw manifest text; the
                    // manifest is not parsed as XML.
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
                    // An AAR whose package equals the app package is left out because aapt -m
                    // already writes that package's R class. An AAR without R.txt gives no library
                    // R class. Several AARs with the same package add their R.txt files to one
                    // list, giving one combined R class.
                    if (m.find() && !m.group(1).equals(appPackage) && Files.exists(dir.resolve("R.txt")))
                        packages.computeIfAbsent(m.group(1), k -> new ArrayList<>()).add(dir.resolve("R.txt"));
                }
                Path res = dir.resolve("res");
                // Only res trees with at least one regular file somewhere below are rewritten and
                // passed to aapt.
                if (Files.isDirectory(res) && hasFiles(res)) {
                    Path fixed = androidOut.resolve("res").resolve(name);
                    sanitizeRes(res, fixed);
                    resArgs.add("-S");
                    resArgs.add(fixed.toString());
                }
            }
        }

        // The AAPT environment variable, when set, replaces the binary name. The app's own
        // src/main/res is the first -S, ahead of all library res directories. --non-constant-id
        // makes the R fields non-final, and the library R classes follow the same rule.
        List<String> cmd = new ArrayList<>(List.of(System.getenv().getOrDefault("AAPT", "aapt"), "package", "-f", "-m",
                "--auto-add-overlay", "--non-constant-id",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", frameworkRes,
                "-S", base.resolve("src/main/res").toString()));
        cmd.addAll(resArgs);
        Path assets = base.resolve("src/main/assets");
        // -A is added only when the app has an assets directory.
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        // --output-text-symbols is given a directory, and the R.txt inside it is the file read by
        // writeLibraryRClasses below.
        cmd.addAll(List.of("-J", rDir.toString(),
                "--output-text-symbols", androidOut.toString(),
                "-F", androidOut.resolve("resources.ap_").toString()));
        // inheritIO sends aapt's output and errors to the build log. Any non-zero exit aborts
        // before the library R classes or the test config are written.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed, exit " + p.exitValue());

        // Must run after aapt, since every id it copies comes from the R.txt that aapt just wrote.
        int missing = writeLibraryRClasses(androidOut.resolve("R.txt"), packages, rDir);

        Path cfg = target.resolve("generated-test-resources/robolectric/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        // The assets entry falls back to the empty TARGET/android/assets made at the start. The
        // final empty string makes the file end with a newline.
        Files.writeString(cfg, String.join("\n",
                "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml"),
                "android_merged_assets=" + (Files.isDirectory(assets) ? assets : androidOut.resolve("assets")),
                "android_resource_apk=" + androidOut.resolve("resources.ap_"),
                "android_custom_package=" + appPackage, ""));
        // resArgs holds two entries per res directory, the -S flag and its path, so half its size
        // is the directory count.
        System.out.println("[android-resources] " + libs + " AARs, " + resArgs.size() / 2 + " res dirs, "
                + packages.size() + " library R classes (" + missing + " symbols not in merged R.txt) -> " + androidOut.resolve("resources.ap_"));
    }

    /**
     * Instead of aapt --extra-packages (which writes the complete R class, ~2 MB of Java, once per library package),
     * write each library's R class with only the symbols listed in its own R.txt, taking ids from the merged R.txt.
     * Fields are non-final, as with aapt --non-constant-id.
     */
    static int writeLibraryRClasses(Path mergedRTxt, Map<String, List<Path>> packages, Path rDir) throws IOException {
        // Keyed by type and name: the line int id title 0x7f010000 becomes key "id title" with
        // value "int 0x7f010000".
        Map<String, String> merged = new HashMap<>(); // "type name" -> "javaType value"
        for (String line : Files.readAllLines(mergedRTxt)) {
            // The split limit of 4 keeps an array value whole: int[] styleable Foo { 0x1, 0x2 }
            // splits into int[], styleable, Foo and "{ 0x1, 0x2 }". Lines with fewer fields are
            // ignored.
            String[] f = line.split(" ", 4);
            if (f.length == 4) merged.put(f[1] + " " + f[2], f[0] + " " + f[3]);
        }
        int missing = 0;
        for (Map.Entry<String, List<Path>> e : packages.entrySet()) {
            // A fresh map per package. The outer key is the resource type, which becomes a nested
            // class, and the inner key is the field name; both are sorted, so the output is
            // stable. A symbol listed in several R.txt files of one package ends up as one field.
            SortedMap<String, SortedMap<String, String>> byType = new TreeMap<>();
            for (Path rTxt : e.getValue())
                for (String line : Files.readAllLines(rTxt)) {
                    String[] f = line.split(" ", 4);
                    if (f.length < 4) continue;
                    String v = merged.get(f[1] + " " + f[2]);
                    // A symbol absent from the merged R.txt still gets a field, 0 or an empty
                    // array, so library code naming it compiles. Each such line adds one to
                    // missing, so a symbol missing from two R.txt files counts twice.
                    if (v == null) { missing++; v = f[0].equals("int[]") ? "int[] { }" : "int 0"; }
                    // The stored value starts with its Java type, so splitting at the first space
                    // gives the type and the initializer, e.g. int[] and "{ }".
                    String[] tv = v.split(" ", 2);
                    byType.computeIfAbsent(f[1], k -> new TreeMap<>()).put(f[2], "public static " + tv[0] + " " + f[2] + " = " + tv[1] + ";");
                }
            StringBuilder java = new StringBuilder("/* generated from R.txt */\npackage " + e.getKey() + ";\n\npublic final class R {\n  private R() {}\n");
            for (Map.Entry<String, SortedMap<String, String>> t : byType.entrySet()) {
                java.append("  public static final class ").append(t.getKey()).append(" {\n    private ").append(t.getKey()).append("() {}\n");
                for (String field : t.getValue().values()) java.append("    ").append(field).append("\n");
                java.append("  }\n");
            }
            java.append("}\n");
            // A package maps to directories, e.g. a.b.c goes to a/b/c/R.java under rDir, the tree
            // where aapt put the app's R.java; an existing file there is overwritten.
            Path out = rDir.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, java.toString());
        }
        return missing;
    }

    // ---------------------------------------------------------------- resources: make aapt2-era XML acceptable to aapt v1

    static final Pattern QUALIFIER_API = Pattern.compile("^v(\\d+)$");
    /**
     * Matches both <id name="x"/> and <id name="x"></id>, with the name as group 1.
     */
    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
    /**
     * DOTALL with a lazy body lets a macro span lines and end at its own </macro>; group 2 is the
     * text that gets inlined.
     */
    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
    /**
     * Groups 1 and 3 are the opening and closing tags, which are kept; group 2 is the body that
     * fixStyleables rewrites.
     */
    static final Pattern STYLEABLE = Pattern.compile("(<declare-styleable\\b[^>]*>)(.*?)(</declare-styleable>)", Pattern.DOTALL);
    /**
     * Group 1 is the attribute text of one <attr>. Group 2 is either /> or everything up to
     * </attr>, so an attr with enum or flag children is matched whole.
     */
    static final Pattern STYLEABLE_ATTR = Pattern.compile("<attr\\b([^>]*?)(/>|>.*?</attr>)", Pattern.DOTALL);
    /**
     * \b stops a match inside a longer attribute name such as xname=.
     */
    static final Pattern NAME_ATTR = Pattern.compile("\\bname=\"([^\"]+)\"");

    /**
     * Copies one AAR res tree into out, folder by folder, rewriting XML so aapt v1 accepts it.
     * Macros are collected from every values folder before any file is written, because a file in
     * any folder may use a macro defined in another.
     */
    static void sanitizeRes(Path res, Path out) throws Exception {
        // Insertion-ordered. A name defined twice keeps the value found last in sorted folder and
        // file order.
        Map<String, String> macros = new LinkedHashMap<>();
        List<Path> folders;
        // Only subfolders are taken; loose files directly under res are not copied.
        try (Stream<Path> s = Files.list(res)) { folders = s.filter(Files::isDirectory).sorted().collect(Collectors.toList()); }
        // pass 1: collect macros (aapt2 <macro>, inlined textually the way aapt2 does)
        for (Path folder : folders) {
            if (!folder.getFileName().toString().startsWith("values")) continue;
            for (Path f : xmlFiles(folder)) {
                Matcher m = MACRO.matcher(Files.readString(f));
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
        }
        for (Path folder : folders) {
            String folderName = folder.getFileName().toString();
            if (apiOf(folderName) > FRAMEWORK_API) continue; // e.g. values-v31: refers to android resources aapt can't see
            for (Path f : xmlFilesAndOthers(folder)) {
                // Output keeps each folder and file name, so out mirrors res minus the skipped
                // folders.
                Path dest = out.resolve(folderName).resolve(f.getFileName().toString());
                Files.createDirectories(dest.getParent());
                // Files that are not XML, such as images, are copied byte for byte.
                if (!f.toString().endsWith(".xml")) { Files.copy(f, dest, StandardCopyOption.REPLACE_EXISTING); continue; }
                String xml = Files.readString(f);
                // Each pass replaces references that end in a quote (attribute values) or stand
                // alone between > and <; needing that end stops @macro/a from matching inside
                // @macro/ab. Up to five passes let a macro whose text names another macro resolve
                // fully. References to unknown macros stay as they are.
                for (int i = 0; i < 5 && xml.contains("@macro/"); i++)
                    for (Map.Entry<String, String> e : macros.entrySet()) xml = xml.replace("@macro/" + e.getKey() + "\"", e.getValue() + "\"").replace(">@macro/" + e.getKey() + "<", ">" + e.getValue() + "<");
                if (folderName.startsWith("values")) {
                    // Definitions are removed only after inlining; their text was already
                    // collected in the first pass.
                    xml = MACRO.matcher(xml).replaceAll("");
                    // E.g. <id name="x"/> becomes <item type="id" name="x"/>.
                    xml = ID_TAG.matcher(xml).replaceAll("<item type=\"id\" name=\"$1\"/>");
                    xml = fixStyleables(xml);
                    // aapt2 accepts fractions in <dimen>; aapt v1 needs an explicit format
                    xml = xml.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*(-?[0-9.]+%p?)\\s*</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
                } else {
                    // aapt2 allows @id/x before the @+id/x that defines it; aapt v1 does not
                    xml = xml.replace("\"@id/", "\"@+id/");
                    // color state lists: android:lStar (API 31) -> app:lStar, which androidx.core reads below API 31
                    if (xml.contains("android:lStar")) {
                        // Every occurrence of the text is renamed, not only attribute names.
                        xml = xml.replace("android:lStar", "app:lStar");
                        // The app namespace is declared in front of the android one only if the
                        // file has none yet. A file without xmlns:android gets no declaration,
                        // because replaceFirst finds nothing to replace.
                        if (!xml.contains("xmlns:app=")) xml = xml.replaceFirst("xmlns:android=", "xmlns:app=\"http://schemas.android.com/apk/res-auto\" xmlns:android=");
                    }
                }
                // The file is written first because extractInlineResources parses this written
                // copy and then overwrites it.
                Files.writeString(dest, xml);
                // A plain text test. Any file that mentions the aapt namespace is parsed; if it
                // holds no aapt:attr, it is only written out again.
                if (xml.contains(AAPT_NS)) extractInlineResources(dest, out);
            }
        }
    }

    /** Drop duplicate attrs inside one declare-styleable; android:lStar (API 31) becomes a local attr "android_lStar". */
    static String fixStyleables(String xml) {
        // A one-element array serves as a flag that is set inside the loop and read after it.
        boolean[] needLStar = {false};
        Matcher m = STYLEABLE.matcher(xml);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            // Duplicates are tracked per styleable, so the same attr may appear in different
            // styleables.
            Set<String> seen = new HashSet<>();
            Matcher a = STYLEABLE_ATTR.matcher(m.group(2));
            StringBuilder body = new StringBuilder();
            while (a.find()) {
                Matcher n = NAME_ATTR.matcher(a.group(1));
                // An <attr> without a name counts as the name "", so only the first such entry in
                // a styleable survives.
                String attr = n.find() ? n.group(1) : "";
                String repl = a.group();
                if (!seen.add(attr)) repl = "";                                   // duplicate attr in one styleable
                else if (attr.equals("android:lStar")) { repl = "<attr name=\"android_lStar\"/>"; needLStar[0] = true; }
                else if (attr.startsWith("android:")) repl = "<attr name=\"" + attr + "\"/>"; // no (re)declared format for framework attrs
                // quoteReplacement keeps $ and backslashes in the XML from being read as group
                // references.
                a.appendReplacement(body, Matcher.quoteReplacement(repl));
            }
            a.appendTail(body);
            // The styleable's own tags are kept; only its body is replaced.
            m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + body + m.group(3)));
        }
        m.appendTail(sb);
        String r = sb.toString();
        // When any styleable referred to android:lStar, one float attr named android_lStar is
        // inserted right after the opening <resources ...> tag. This is skipped when the text
        // already declares that attr with a format.
        if (needLStar[0] && !r.contains("<attr name=\"android_lStar\" format")) r = r.replaceFirst("<resources([^>]*)>", "<resources$1>\n    <attr name=\"android_lStar\" format=\"float\"/>");
        return r;
    }

    /** aapt2 inline resources (<aapt:attr name="android:x"><vector>..</vector></aapt:attr>) -> separate files + reference. */
    static void extractInlineResources(Path file, Path resOut) throws Exception {
        // Namespace awareness lets aapt:attr be found by its namespace URI rather than by its
        // prefix.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Document doc = dbf.newDocumentBuilder().parse(file.toFile());
        String folder = file.getParent().getFileName().toString();
        // Qualifiers carry over from the source folder, e.g. drawable-v24 gives -v24, so an
        // animator pulled out of it goes to animator-v24.
        String qualifiers = folder.contains("-") ? folder.substring(folder.indexOf('-')) : "";
        String baseName = file.getFileName().toString().replaceAll("\\.xml$", "");
        // The counter is per source file, so extracted files are named foo__aapt0, foo__aapt1 and
        // so on, in extraction order.
        int[] counter = {0};
        boolean changed = true;
        // Each extraction changes the document, so the scan starts over until a full pass finds
        // nothing to extract.
        while (changed) {
            changed = false;
            NodeList attrs = doc.getElementsByTagNameNS(AAPT_NS, "attr");
            for (int i = 0; i < attrs.getLength(); i++) {
                Element attr = (Element) attrs.item(i);
                // An aapt:attr that still holds another aapt:attr is skipped. Its inner one is
                // extracted first, and the outer one is copied out only once it holds plain XML.
                if (attr.getElementsByTagNameNS(AAPT_NS, "attr").getLength() > 0) continue; // innermost first
                Element child = null;
                // The first element child is taken as the inline resource; text and comments
                // around it are ignored.
                for (Node n = attr.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) { child = (Element) n; break; }
                String type = typeFor(child.getTagName());
                String newName = baseName + "__aapt" + counter[0]++;
                Document sub = dbf.newDocumentBuilder().newDocument();
                Element root = (Element) sub.importNode(child, true);
                sub.appendChild(root);
                // Both namespace declarations are set on the new root, so prefixed attributes
                // copied with the subtree still resolve in the standalone file.
                root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:android", ANDROID_NS);
                root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:app", "http://schemas.android.com/apk/res-auto");
                Path dest = resOut.resolve(type + qualifiers).resolve(newName + ".xml");
                Files.createDirectories(dest.getParent());
                write(sub, dest);
                String attrName = attr.getAttribute("name");
                Element parent = (Element) attr.getParentNode();
                // android:x is set in the android namespace. Any other name, with or without app:,
                // is set in the res-auto namespace under the app prefix, e.g. srcCompat becomes
                // app:srcCompat="@drawable/foo__aapt0".
                if (attrName.startsWith("android:")) parent.setAttributeNS(ANDROID_NS, attrName, "@" + type + "/" + newName);
                else parent.setAttributeNS("http://schemas.android.com/apk/res-auto", "app:" + attrName.replaceFirst("^app:", ""), "@" + type + "/" + newName);
                // Removing the aapt:attr is what stops the next pass from finding it again.
                parent.removeChild(attr);
                changed = true;
                break;
            }
        }
        // The rewritten document replaces the file that sanitizeRes wrote.
        write(doc, file);
    }

    /**
     * Picks the res folder type from the inline resource's root tag: animator tags go to animator,
     * interpolator tags to interpolator, gradient to color, and anything else, such as vector, to
     * drawable.
     */
    static String typeFor(String tag) {
        switch (tag) {
            case "objectAnimator": case "animator": case "set": case "propertyValuesHolder": return "animator";
            case "pathInterpolator": case "linearInterpolator": case "accelerateInterpolator": case "decelerateInterpolator": return "interpolator";
            case "gradient": return "color";
            default: return "drawable";
        }
    }

    /**
     * Returns the first vN qualifier, e.g. values-night-v23 gives 23 and values-v31 gives 31; a
     * folder with no version gives 0, so it is never skipped.
     */
    static int apiOf(String folder) {
        for (String q : folder.split("-")) { Matcher m = QUALIFIER_API.matcher(q); if (m.matches()) return Integer.parseInt(m.group(1)); }
        return 0;
    }

    // ---------------------------------------------------------------- files

    static void write(Document doc, Path dest) throws Exception {
        // Serializes the whole DOM as UTF-8 into dest, replacing its contents.
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        try (OutputStream os = Files.newOutputStream(dest)) { t.transform(new DOMSource(doc), new StreamResult(os)); }
    }

    static List<Path> xmlFiles(Path folder) throws IOException {
        try (Stream<Path> s = Files.list(folder)) { return s.filter(p -> p.toString().endsWith(".xml")).sorted().collect(Collectors.toList()); }
    }

    /**
     * Regular files only, sorted; nested folders are ignored.
     */
    static List<Path> xmlFilesAndOthers(Path folder) throws IOException {
        try (Stream<Path> s = Files.list(folder)) { return s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()); }
    }

    static boolean hasFiles(Path dir) throws IOException {
        // Walks the whole tree and stops at the first regular file found.
        try (Stream<Path> s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
    }

    static void unzip(Path zip, Path dest) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path p = dest.resolve(e.getName()).normalize();
                // Each entry is resolved under dest and normalized; one whose path ends outside
                // dest, such as ../x, aborts with an IOException.
                if (!p.startsWith(dest)) throw new IOException("bad zip entry " + e.getName());
                if (e.isDirectory()) { Files.createDirectories(p); continue; }
                Files.createDirectories(p.getParent());
                // Files.copy reads only the current entry's bytes from the ZipInputStream.
                Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Unpack a library jar into a classes dir; META-INF/services files from several jars are concatenated. */
    static void unzipClasses(Path jar, Path dest) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Directory entries are skipped because parent directories are created for each
                // file; each jar's own manifest is kept out of the classes directory.
                if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) continue;
                Path p = dest.resolve(e.getName()).normalize();
                if (!p.startsWith(dest)) throw new IOException("bad zip entry " + e.getName());
                Files.createDirectories(p.getParent());
                // E.g. a second META-INF/x.kotlin_module, coming from the classes.jar of an AAR
                // exploded as lib, is written as META-INF/lib-x.kotlin_module; for a jar under
                // libs/ the prefix is libs.
                if (e.getName().endsWith(".kotlin_module") && Files.exists(p)) // same module name in two libraries: keep both
                    p = p.resolveSibling(jar.getParent().getFileName() + "-" + p.getFileName());
                if (e.getName().startsWith("META-INF/services/") && Files.exists(p)) {
                    Files.write(p, in.readAllBytes(), StandardOpenOption.APPEND);
                } else {
                    // Any other file that already exists, including a class from an earlier jar,
                    // is overwritten.
                    Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Merges the two source roots into one tree, leaving out the paths listed in not-built.txt.
     */
    static void copySources(Path base, Path out) throws IOException {
        Set<String> notBuilt = new HashSet<>();
        Path list = base.resolve("src/build/not-built.txt");
        // Entries are matched against paths relative to BASEDIR, e.g. src/main/java/a/B.java.
        // Blank lines and lines starting with # are ignored; other lines are trimmed.
        if (Files.exists(list))
            for (String line : Files.readAllLines(list)) if (!line.isBlank() && !line.startsWith("#")) notBuilt.add(line.trim());
        // stubs/src is copied after src/main/java, so a stub with the same relative path replaces
        // the main file in the output.
        for (Path root : List.of(base.resolve("src/main/java"), base.resolve("stubs/src"))) {
            if (!Files.isDirectory(root)) continue;
            List<Path> files;
            try (Stream<Path> s = Files.walk(root)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
            for (Path f : files) {
                // The comparison uses the platform's path separator, so list entries only match
                // when written with it.
                if (notBuilt.contains(base.relativize(f).toString())) continue;
                Path dest = out.resolve(root.relativize(f));
                Files.createDirectories(dest.getParent());
                Files.copy(f, dest, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        // Reverse order puts children before their parents, so each directory is already empty
        // when it is deleted.
        try (Stream<Path> s = Files.walk(p)) { for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x); }
    }
}
