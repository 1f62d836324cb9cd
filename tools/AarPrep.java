// Prepares AAR dependencies for a plain Maven build of an Android app (no Gradle, no Android SDK).
// Run by exec-maven-plugin in generate-sources as a JDK single-file program: java tools/AarPrep.java ...
//
//  1. reads target/aar-deps.txt (mvn dependency:list -DincludeTypes=aar -DoutputAbsoluteArtifactFilename)
//  2. unpacks every AAR to target/aar/<groupId>/<artifactId>/ and its classes.jar + libs/*.jar into
//     target/classes (compile/runtime/provided scope) or target/test-classes (test scope)
//  3. merges the library manifests' components/permissions into a copy of the app manifest (naive merge)
//  4. runs aapt (v1) once over app res + all library res (aapt2-only syntax rewritten first): R.java for
//     the app package and the binary resource apk that Robolectric loads; then R.java for every library
//     package from the library's R.txt with the app's final ids
//  5. writes target/test-classes/com/android/tools/test_config.properties for Robolectric
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Runs as one static program: main holds all paths and options as locals and hands them to the
 * static helpers below, and the Aar records carry each dependency's coordinates, unpack directory
 * and manifest package from the unpack step to the manifest merge and the aapt step.
 */
public class AarPrep {
  /**
   * The fixups edit the unpacked res files in place, so a stale extraction would keep the old
   * rewrites; since this number is part of each .stamp, changing it makes every stamp mismatch and
   * each AAR is unpacked and fixed again from its archive.
   */
  static final int FIXUPS_VERSION = 3; // bump when fixResForAapt1 changes: forces re-extraction
  /**
   * Attributes are looked up by namespace URI with getAttributeNS, so a library manifest that
   * binds these namespaces to other prefixes still matches.
   */
  static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
  static final String TOOLS_NS = "http://schemas.android.com/tools";

  /**
   * One line of the dependency list; dir has no version in it, so a new version unpacks over the
   * same directory and the stamp check catches the change, and pkg stays null when the AAR has no
   * manifest or no package attribute.
   */
  static final class Aar {
    String group, artifact, version, scope; Path file, dir; String pkg;
    /**
     * Only the scope "test" counts as test; provided, runtime and system AARs go to the main
     * classes and take part in the manifest merge and the aapt run.
     */
    boolean test() { return "test".equals(scope); }
    public String toString() { return group + ":" + artifact + ":" + version + ":" + scope; }
  }

  /**
   * The steps depend on their order: pkg is only known after unpacking, the merge needs pkg to
   * expand relative names, aapt reads the merged manifest, and the library R classes need the
   * R.txt that aapt writes.
   */
  public static void main(String[] args) throws Exception {
    long t0 = System.nanoTime();
    Map<String, String> o = new HashMap<>();
    // Arguments are read as name/value pairs by position, with one leading "--" stripped from the
    // name; a trailing name without a value is dropped and a repeated name keeps its last value,
    // e.g. "--gen a --gen b" gives gen=b.
    for (int i = 0; i + 1 < args.length; i += 2) o.put(args[i].replaceFirst("^--", ""), args[i + 1]);
    Path build = Paths.get(req(o, "build")).toAbsolutePath();
    Path classes = Paths.get(req(o, "classes")).toAbsolutePath();
    Path testClasses = Paths.get(req(o, "test-classes")).toAbsolutePath();
    Path gen = Paths.get(req(o, "gen")).toAbsolutePath();
    Path manifest = Paths.get(req(o, "manifest")).toAbsolutePath();
    Path appRes = Paths.get(req(o, "res")).toAbsolutePath();
    Path appAssets = o.containsKey("assets") ? Paths.get(o.get("assets")).toAbsolutePath() : null;
    String framework = o.getOrDefault("framework", "/usr/share/android-framework-res/framework-res.apk");
    String aapt = o.getOrDefault("aapt", "aapt");
    // Only "true" in any letter case enables merging; any other value copies the app manifest
    // unchanged.
    boolean merge = Boolean.parseBoolean(o.getOrDefault("merge-manifests", "true"));
    // packages whose R class the app's own sources hold (their ids stay as written there)
    Set<String> skipR = new HashSet<>(Arrays.asList(o.getOrDefault("skip-r", "").split(",")));
    Path out = build.resolve("android");
    Files.createDirectories(out);
    if (!Files.isRegularFile(Paths.get(framework)))
      die(framework + " not found: apt-get install aapt android-framework-res");

    // 1. AAR list, in Maven classpath order (dependents before their dependencies)
    List<Aar> aars = new ArrayList<>();
    // Matches group:artifact:aar:[classifier:]version:scope:path, where the path must end in .aar
    // and may be followed by whitespace and more text; e.g. "
    // g.x:core:aar:1.9.0:compile:/repo/core-1.9.0.aar" gives version 1.9.0 and scope compile,
    // while jar lines and headers do not match and are skipped.
    Pattern line = Pattern.compile("^\\s*([^:\\s]+):([^:\\s]+):aar:(?:[^:\\s]+:)?([^:\\s]+):(compile|provided|runtime|test|system):(.+?\\.aar)(?:\\s.*)?$");
    for (String l : Files.readAllLines(Paths.get(req(o, "deps")))) {
      Matcher m = line.matcher(l);
      if (!m.matches()) continue;
      Aar a = new Aar();
      a.group = m.group(1); a.artifact = m.group(2); a.version = m.group(3); a.scope = m.group(4);
      a.file = Paths.get(m.group(5).trim());
      a.dir = build.resolve("aar").resolve(a.group).resolve(a.artifact);
      aars.add(a);
    }

    // 2. unpack
    for (Aar a : aars) {
      // The stamp is written only after unzip and the fixups have finished, so an interrupted
      // extraction has no matching stamp and is redone on the next run.
      Path stamp = a.dir.resolve(".stamp");
      String want = FIXUPS_VERSION + "|" + a.file + "|" + Files.size(a.file) + "|" + Files.getLastModifiedTime(a.file).toMillis();
      if (!Files.exists(stamp) || !new String(Files.readAllBytes(stamp), StandardCharsets.UTF_8).equals(want)) {
        deleteTree(a.dir);
        unzip(a.file, a.dir, null);
        fixResForAapt1(a.dir.resolve("res"));
        Files.write(stamp, want.getBytes(StandardCharsets.UTF_8));
      }
      // Read on every run, cached or not, because pkg is not kept in the stamp.
      a.pkg = manifestPackage(a.dir.resolve("AndroidManifest.xml"));
      // Jars are unpacked on every run, so classes of later AARs overwrite same-named classes of
      // earlier ones, and service files are merged line by line rather than overwritten.
      Path dest = a.test() ? testClasses : classes;
      List<Path> jars = new ArrayList<>();
      if (Files.isRegularFile(a.dir.resolve("classes.jar"))) jars.add(a.dir.resolve("classes.jar"));
      if (Files.isDirectory(a.dir.resolve("libs")))
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(a.dir.resolve("libs"), "*.jar")) { for (Path p : ds) jars.add(p); }
      for (Path j : jars) unzip(j, dest, AarPrep::classEntryFilter);
    }

    // Keeps the Maven order of the non-test AARs, which the -S order and the first-wins manifest
    // merge rely on.
    List<Aar> main = new ArrayList<>();
    for (Aar a : aars) if (!a.test()) main.add(a);

    // 3. manifest
    Path mergedManifest = out.resolve("AndroidManifest.xml");
    String appPkg = manifestPackage(manifest);
    if (merge) mergeManifests(manifest, main, appPkg, mergedManifest);
    else Files.copy(manifest, mergedManifest, StandardCopyOption.REPLACE_EXISTING);

    // 4. aapt
    Set<String> extra = new LinkedHashSet<>();
    // aapt (v1) gives the first -S directory precedence, so adding the app res first and then the
    // libraries in dependents-first order lets the app and dependents override their dependencies;
    // --auto-add-overlay lets the later directories add resources the first one lacks.
    List<String> cmd = new ArrayList<>(Arrays.asList(aapt, "package", "-f", "-m", "--auto-add-overlay",
        "-M", mergedManifest.toString(), "-I", framework));
    if (o.containsKey("android-jar")) {
      // Debian's framework-res.apk is API 29. Add a second "android" package holding the public
      // resources of newer APIs (android:lStar, @android:color/system_*, ...) with their real ids,
      // read from android-all's android.R classes; placeholders only, the real ones come at runtime.
      cmd.add("-I");
      // Returns the apk of an earlier run when one already exists for this jar name.
      cmd.add(buildFrameworkExtra(aapt, framework, Paths.get(o.get("android-jar")), out).toString());
    } else {
      // without it, skip values-v31+/color-v31+ dirs: they reference API 31+ framework resources
      cmd.add("--max-res-version");
      cmd.add(o.getOrDefault("max-res-version", "30"));
    }
    // -J receives the app R.java, -F the binary resource apk that the Robolectric config points
    // at, and --output-text-symbols writes the R.txt that is read back after the run.
    cmd.addAll(Arrays.asList("-J", gen.toString(),
        "-F", out.resolve("resources.ap_").toString(), "--output-text-symbols", out.toString()));
    if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
    for (Aar a : main) {
      Path res = a.dir.resolve("res");
      // Empty res directories add nothing to the command.
      if (Files.isDirectory(res) && !isEmptyDir(res)) { cmd.add("-S"); cmd.add(res.toString()); }
      // hasSymbols is true when R.txt is missing or non-empty, so only a library with an empty
      // R.txt and no res directory gets no R class; the app's own package is left out because aapt
      // already writes its R.
      if (a.pkg != null && !a.pkg.equals(appPkg) && (hasSymbols(a.dir) || Files.isDirectory(res))) extra.add(a.pkg);
    }
    if (appAssets != null && Files.isDirectory(appAssets)) { cmd.add("-A"); cmd.add(appAssets.toString()); }
    for (Aar a : main) if (Files.isDirectory(a.dir.resolve("assets"))) { cmd.add("-A"); cmd.add(a.dir.resolve("assets").toString()); }

    // Emptying gen first keeps R.java files of packages that left the dependency list from staying
    // behind and being compiled.
    deleteTree(gen);
    Files.createDirectories(gen);
    // Each argument goes on its own line ending in a backslash, so the file can be pasted into a
    // shell to rerun aapt by hand.
    Files.write(out.resolve("aapt-command.txt"), String.join(" \\\n  ", cmd).concat("\n").getBytes(StandardCharsets.UTF_8));
    long ta = System.nanoTime();
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    // The merged output is read to the end before waitFor, so aapt cannot stall on a full output
    // pipe while this program waits for it to exit.
    String aaptOut = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    int rc = p.waitFor();
    Files.write(out.resolve("aapt.log"), aaptOut.getBytes(StandardCharsets.UTF_8));
    if (rc != 0) { System.err.println(aaptOut); die("aapt failed (exit " + rc + "), command in " + out.resolve("aapt-command.txt")); }
    long taEnd = System.nanoTime();

    // R classes for library packages, like AGP: only the symbols listed in the library's own R.txt,
    // with the ids of this app's resource table (aapt --extra-packages would copy the whole app R
    // into every package: ~35 x 2 MB of source).
    Map<String, String[]> appSymbols = readRTxt(out.resolve("R.txt"));
    Map<String, Map<String, String[]>> libSymbols = new LinkedHashMap<>();
    for (Aar a : main) {
      // Several AARs can share one package: computeIfAbsent and putAll merge their R.txt symbols
      // into one R class; an AAR without R.txt contributes every symbol of the app table.
      if (a.pkg == null || !extra.contains(a.pkg) || skipR.contains(a.pkg)) continue;
      Path rtxt = a.dir.resolve("R.txt");
      Map<String, String[]> syms = libSymbols.computeIfAbsent(a.pkg, k -> new LinkedHashMap<>());
      syms.putAll(Files.isRegularFile(rtxt) ? readRTxt(rtxt) : appSymbols);
    }
    int missing = 0;
    for (Map.Entry<String, Map<String, String[]>> e : libSymbols.entrySet())
      missing += writeR(e.getKey(), e.getValue(), appSymbols, gen);
    if (missing > 0) System.out.println("[AarPrep] " + missing + " symbols of library R.txt files are not in the app resource table (built against other dependency versions or API 31+ only): given id 0");

    // 5. Robolectric build-system API config (binary resources mode)
    Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
    Files.createDirectories(cfg.getParent());
    String props = "android_merged_manifest=" + mergedManifest + "\n"
        + "android_resource_apk=" + out.resolve("resources.ap_") + "\n"
        + "android_custom_package=" + appPkg + "\n";
    Files.write(cfg, props.getBytes(StandardCharsets.UTF_8));

    System.out.printf("[AarPrep] %d AARs (%d main), R for %s + %d library packages, aapt %.1fs, total %.1fs%n",
        aars.size(), main.size(), appPkg, libSymbols.size(), (taEnd - ta) / 1e9, (System.nanoTime() - t0) / 1e9);
  }

  // AARs are built with aapt2, which accepts more than aapt (v1). Rewrite the aapt2-only forms found in
  // AndroidX/material: <id name="x"/>, format="..." on android: attrs in styleables, <dimen>30%</dimen>,
  // <macro>, forward @id/ refs in layouts.
  static final Pattern ID_TAG = Pattern.compile("<id(\\s+name=\"[^\"]+\")\\s*(/>|>\\s*</id>)");
  static final Pattern ATTR_TAG = Pattern.compile("<attr\\b[^>]*>");
  static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen name=\"([^\"]+)\">\\s*([-0-9.]+%p?)\\s*</dimen>");
  static final Pattern MACRO_DEF = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>\\s*");
  static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");

  static void fixResForAapt1(Path res) throws IOException {
    if (!Files.isDirectory(res)) return;
    List<Path> xmls = new ArrayList<>();
    try (var s = Files.walk(res)) { s.filter(f -> f.toString().endsWith(".xml")).forEach(xmls::add); }
    // <macro> (aapt2, material >= 1.7): collect the definitions, drop them, inline @macro/ references
    Map<String, String> macros = new HashMap<>();
    for (Path f : xmls) {
      if (!f.getParent().getFileName().toString().startsWith("values")) continue;
      String x = new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
      Matcher m = MACRO_DEF.matcher(x);
      boolean found = false;
      while (m.find()) { macros.put(m.group(1), m.group(2).trim()); found = true; }
      if (found) Files.write(f, MACRO_DEF.matcher(x).replaceAll("").getBytes(StandardCharsets.UTF_8));
    }
    for (Path f : xmls) {
      String x = new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
      String y = x;
      if (!macros.isEmpty()) {
        // Up to five rounds resolve macros whose values name other macros; an unknown name is put
        // back unchanged, so the loop cannot run longer than five rounds.
        for (int i = 0; i < 5 && y.contains("@macro/"); i++) {
          Matcher m = MACRO_REF.matcher(y);
          StringBuilder sb = new StringBuilder();
          while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
          m.appendTail(sb);
          y = sb.toString();
        }
      }
      // Outside values directories (layouts, menus and the like) every quoted @id/ reference
      // becomes @+id/, which declares the id wherever it is first used.
      if (!f.getParent().getFileName().toString().startsWith("values")) {
        // aapt2 resolves forward @id/ references inside layouts; aapt (v1) needs @+id/ at first use
        y = y.replace("\"@id/", "\"@+id/");
      } else {
        // The captured group keeps its leading whitespace, e.g. <id name="x"/> becomes <item
        // type="id" name="x"/>.
        y = ID_TAG.matcher(y).replaceAll("<item type=\"id\"$1/>");
        // e.g. <dimen name="w">30%</dimen> becomes <item name="w" type="dimen"
        // format="fraction">30%</item>; a value with units does not match the pattern and stays a
        // dimen.
        y = FRACTION_DIMEN.matcher(y).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
        // Only <attr> opening tags whose name starts with android: lose their format attribute;
        // tags for the library's own attrs are copied back unchanged.
        Matcher m = ATTR_TAG.matcher(y);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
          String tag = m.group();
          if (tag.contains("name=\"android:")) tag = tag.replaceAll("\\sformat=\"[^\"]*\"", "");
          m.appendReplacement(sb, Matcher.quoteReplacement(tag));
        }
        m.appendTail(sb);
        y = sb.toString();
      }
      // Files are written only when a rewrite changed them.
      if (!y.equals(x)) Files.write(f, y.getBytes(StandardCharsets.UTF_8));
    }
  }

  /**
   * Builds a resource-only apk in the android package that declares, with their real ids, the
   * public framework resources of the given android.R classes that the framework apk lacks; the
   * result is cached under a name derived from the jar file name.
   */
  static Path buildFrameworkExtra(String aapt, String framework, Path androidJar, Path out) throws Exception {
    Path apk = out.resolve("framework-extra-" + androidJar.getFileName().toString().replace(".jar", ".apk"));
    if (Files.isRegularFile(apk)) return apk;
    Process dump = new ProcessBuilder(aapt, "dump", "resources", framework).redirectErrorStream(true).start();
    Set<String> known = new HashSet<>();
    // Collects "type/name" of every resource in the framework apk's 0x01 package, e.g.
    // "attr/colorPrimary", to leave out below.
    Matcher m = Pattern.compile("spec resource 0x01[0-9a-f]{6} android:([a-z]+/\\w+):")
        .matcher(new String(dump.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    while (m.find()) known.add(m.group(1));
    if (dump.waitFor() != 0 || known.isEmpty()) die("aapt dump resources " + framework + " failed");
    Map<String, String> attrFormat = new HashMap<>();
    // lStar gets the float format; every other new attr gets a format wide enough to accept any
    // value.
    attrFormat.put("lStar", "float");
    String anyFormat = "reference|string|integer|boolean|color|float|dimension|fraction";
    StringBuilder values = new StringBuilder("<resources>\n"), pub = new StringBuilder("<resources>\n");
    int n = 0;
    // A null parent keeps the host classpath out, so android.R comes from the given jar alone, and
    // Class.forName with false reads the constants without running static initializers.
    try (java.net.URLClassLoader cl = new java.net.URLClassLoader(new java.net.URL[] {androidJar.toUri().toURL()}, null)) {
      for (String type : new String[] {"attr", "color", "dimen", "string", "integer", "bool", "drawable", "id"}) {
        Map<String, Integer> ids = new LinkedHashMap<>();
        Map<Integer, Integer> typeIdCount = new HashMap<>();
        for (java.lang.reflect.Field f : Class.forName("android.R$" + type, false, cl).getFields()) {
          if (f.getType() != int.class) continue;
          ids.put(f.getName(), f.getInt(null));
          // Counts fields per type byte (bits 16 to 23 of the id); the most frequent byte is then
          // taken as the type's regular range.
          typeIdCount.merge((f.getInt(null) >> 16) & 0xff, 1, Integer::sum);
        }
        int typeId = Collections.max(typeIdCount.entrySet(), Map.Entry.comparingByValue()).getKey();
        for (Map.Entry<String, Integer> f : ids.entrySet()) {
          // skip names API 29 has, and flagged/staged ids outside the type's normal range (0x01b7....)
          if (known.contains(type + "/" + f.getKey()) || ((f.getValue() >> 16) & 0xff) != typeId) continue;
          String name = f.getKey();
          switch (type) {
            case "attr": values.append("  <attr name=\"").append(name).append("\" format=\"").append(attrFormat.getOrDefault(name, anyFormat)).append("\"/>\n"); break;
            case "color": case "drawable": values.append("  <").append(type).append(" name=\"").append(name).append("\">#00000000</").append(type).append(">\n"); break;
            case "dimen": values.append("  <dimen name=\"").append(name).append("\">0dp</dimen>\n"); break;
            case "string": values.append("  <string name=\"").append(name).append("\">").append(name).append("</string>\n"); break;
            case "integer": values.append("  <integer name=\"").append(name).append("\">0</integer>\n"); break;
            case "bool": values.append("  <bool name=\"").append(name).append("\">false</bool>\n"); break;
            case "id": values.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n"); break;
          }
          // A <public> entry pins the exact id, so aapt assigns each placeholder the same id that
          // the given android.R class has.
          pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, name, f.getValue()));
          n++;
        }
      }
    }
    Path src = out.resolve("framework-extra");
    deleteTree(src);
    Files.createDirectories(src.resolve("res/values"));
    Files.write(src.resolve("AndroidManifest.xml"), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n".getBytes(StandardCharsets.UTF_8));
    Files.write(src.resolve("res/values/values.xml"), values.append("</resources>\n").toString().getBytes(StandardCharsets.UTF_8));
    Files.write(src.resolve("res/values/public.xml"), pub.append("</resources>\n").toString().getBytes(StandardCharsets.UTF_8));
    // -x asks aapt for extending (non-application) resource ids, which the framework ids pinned in
    // public.xml need.
    Process p = new ProcessBuilder(aapt, "package", "-f", "-x", "-M", src.resolve("AndroidManifest.xml").toString(),
        "-S", src.resolve("res").toString(), "-F", apk.toString()).redirectErrorStream(true).start();
    String log = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    if (p.waitFor() != 0) { System.err.println(log); die("building " + apk + " failed"); }
    System.out.println("[AarPrep] " + apk.getFileName() + ": " + n + " public framework resources newer than " + framework);
    return apk;
  }

  // R.txt line: "int attr colorPrimary 0x7f040001" / "int[] styleable View { 0x01010000, 0x7f040002 }"
  static Map<String, String[]> readRTxt(Path f) throws IOException {
    Map<String, String[]> m = new LinkedHashMap<>();
    for (String l : Files.readAllLines(f)) {
      String[] p = l.trim().split(" ", 4);
      if (p.length == 4) m.put(p[1] + " " + p[2], p); // key "type name" -> {javaType, type, name, value}
    }
    return m;
  }

  /**
   * Writes one R class per library package: each symbol takes the app table's value when the app
   * has the same key with the same Java type, else 0 or an empty array and counts as missing; e.g.
   * lib "int attr colorPrimary 0x7f040001" and app "int attr colorPrimary 0x7f030123" give
   * colorPrimary = 0x7f030123.
   */
  static int writeR(String pkg, Map<String, String[]> lib, Map<String, String[]> app, Path gen) throws IOException {
    // The TreeMap orders the nested type classes by name, so the generated source is the same
    // across runs for the same input.
    Map<String, StringBuilder> byType = new TreeMap<>();
    int missing = 0;
    for (Map.Entry<String, String[]> e : lib.entrySet()) {
      String[] s = app.get(e.getKey());
      String[] l = e.getValue();
      String value;
      if (s != null && s[0].equals(l[0])) value = s[3];
      else { missing++; value = l[0].equals("int[]") ? "{ }" : "0"; }
      byType.computeIfAbsent(l[1], k -> new StringBuilder())
          .append("    public static final ").append(l[0]).append(' ').append(l[2]).append(" = ").append(value).append(";\n");
    }
    StringBuilder src = new StringBuilder("/* Generated by tools/AarPrep.java from the library R.txt and the app resource table. */\n")
        .append("package ").append(pkg).append(";\n\npublic final class R {\n");
    for (Map.Entry<String, StringBuilder> t : byType.entrySet())
      src.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
    src.append("}\n");
    // e.g. package a.b.c is written to gen/a/b/c/R.java.
    Path f = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
    Files.createDirectories(f.getParent());
    Files.write(f, src.toString().getBytes(StandardCharsets.UTF_8));
    return missing;
  }

  // keep classes and META-INF/services (merged); drop MANIFEST.MF, signatures, module-info
  static boolean classEntryFilter(String name) {
    // Returns false for module-info.class at the root or under a versioned directory, which would
    // otherwise land in the output class directories.
    if (name.equals("module-info.class") || name.endsWith("/module-info.class")) return false;
    // Inside META-INF only service files, .kotlin_module and .version files are kept; manifests
    // and signature files are dropped.
    if (name.startsWith("META-INF/")) return name.startsWith("META-INF/services/") || name.endsWith(".kotlin_module") || name.endsWith(".version");
    return true;
  }

  /**
   * Entries whose names contain ".." are skipped, directories are created only as parents of
   * files, and the filter, when given, decides per entry name.
   */
  static void unzip(Path zip, Path dest, java.util.function.Predicate<String> filter) throws IOException {
    try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
        String n = e.getName();
        if (e.isDirectory() || n.contains("..") || (filter != null && !filter.test(n))) continue;
        Path t = dest.resolve(n);
        Files.createDirectories(t.getParent());
        // A service file already present (from an earlier jar or an earlier run) gets the new
        // lines appended, with duplicates removed by the LinkedHashSet, so repeated runs leave it
        // unchanged.
        if (n.startsWith("META-INF/services/") && Files.exists(t)) { // merge service files
          Set<String> lines = new LinkedHashSet<>(Files.readAllLines(t));
          lines.addAll(Arrays.asList(new String(zin.readAllBytes(), StandardCharsets.UTF_8).split("\\R")));
          Files.write(t, lines);
        } else Files.copy(zin, t, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static String manifestPackage(Path m) throws IOException {
    if (!Files.isRegularFile(m)) return null;
    // Takes the package attribute of the first <manifest tag that has one, across line breaks; a
    // missing file or attribute gives null.
    Matcher x = Pattern.compile("<manifest[^>]*?\\spackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL)
        .matcher(new String(Files.readAllBytes(m), StandardCharsets.UTF_8));
    return x.find() ? x.group(1) : null;
  }

  /**
   * A missing R.txt counts as having symbols; only an existing, empty R.txt returns false.
   */
  static boolean hasSymbols(Path aarDir) throws IOException {
    Path r = aarDir.resolve("R.txt");
    return !Files.isRegularFile(r) || Files.size(r) > 0;
  }

  // Naive manifest merge: copies <uses-permission> and application components/meta-data of the
  // library manifests into the app manifest (first declaration of an android:name wins, app first;
  // <meta-data> children of a repeated component are added to it). No <queries>, no tools:replace,
  // no minSdk/placeholder checks except ${applicationId}.
  static void mergeManifests(Path appManifest, List<Aar> libs, String appPkg, Path outFile) throws Exception {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    f.setNamespaceAware(true);
    Document doc = f.newDocumentBuilder().parse(appManifest.toFile());
    Element root = doc.getDocumentElement();
    Element app = firstChild(root, "application");
    // A manifest without <application> gets an empty one so library components have a parent.
    if (app == null) { app = doc.createElement("application"); root.appendChild(app); }
    Map<String, Element> seen = new HashMap<>();
    for (Element e : children(root)) seen.put(e.getTagName() + "|" + e.getAttributeNS(ANDROID_NS, "name"), e);
    for (Element e : children(app)) seen.put(e.getTagName() + "|" + expand(e.getAttributeNS(ANDROID_NS, "name"), appPkg), e);
    Set<String> topTags = new HashSet<>(Arrays.asList("uses-permission", "uses-permission-sdk-23", "permission"));
    Set<String> appTags = new HashSet<>(Arrays.asList("activity", "activity-alias", "service", "receiver", "provider", "meta-data", "uses-library"));
    for (Aar a : libs) {
      Path m = a.dir.resolve("AndroidManifest.xml");
      if (!Files.isRegularFile(m)) continue;
      // The placeholder is replaced in the text before parsing, so it is expanded in every
      // attribute and element of the library manifest.
      String text = new String(Files.readAllBytes(m), StandardCharsets.UTF_8)
          .replace("${applicationId}", appPkg);
      Document ld = f.newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
      Element lroot = ld.getDocumentElement();
      for (Element e : children(lroot)) {
        if (topTags.contains(e.getTagName())) addIfNew(doc, root, e, a.pkg, seen);
      }
      Element lapp = firstChild(lroot, "application");
      if (lapp != null) for (Element e : children(lapp)) if (appTags.contains(e.getTagName())) addIfNew(doc, app, e, a.pkg, seen);
    }
    // tools: attributes are removed from the whole merged tree, including those copied from
    // libraries, and whitespace text is removed so the indenting transformer lays the output out
    // afresh.
    stripTools(root);
    stripWhitespace(root);
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.INDENT, "yes");
    t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
    t.transform(new DOMSource(doc), new StreamResult(outFile.toFile()));
  }

  /**
   * Elements marked tools:node remove or removeAll are not copied; otherwise the key uses the name
   * expanded against the library package, so ".Init" in library a.b is compared as a.b.Init.
   */
  static void addIfNew(Document doc, Element parent, Element e, String libPkg, Map<String, Element> seen) {
    if ("remove".equals(e.getAttributeNS(TOOLS_NS, "node")) || "removeAll".equals(e.getAttributeNS(TOOLS_NS, "node"))) return;
    String name = e.getAttributeNS(ANDROID_NS, "name");
    String full = expand(name, libPkg);
    String key = e.getTagName() + "|" + full;
    Element existing = seen.get(key);
    if (existing != null) {
      // same component declared by several libraries (androidx.startup.InitializationProvider):
      // keep the first declaration, add the <meta-data> children it does not have yet
      Set<String> have = new HashSet<>();
      // have is seeded with every child of the kept element, so a meta-data name it already has is
      // not added a second time.
      for (Element c : children(existing)) have.add(c.getTagName() + "|" + c.getAttributeNS(ANDROID_NS, "name"));
      for (Element c : children(e))
        if ("meta-data".equals(c.getTagName()) && !"remove".equals(c.getAttributeNS(TOOLS_NS, "node"))
            && have.add(c.getTagName() + "|" + c.getAttributeNS(ANDROID_NS, "name")))
          existing.appendChild(doc.importNode(c, true));
      return;
    }
    Element c = (Element) doc.importNode(e, true);
    // The stored name is rewritten only for relative names; elements without android:name keep
    // their attributes as they are.
    if (!name.isEmpty() && !name.equals(full)) c.setAttributeNS(ANDROID_NS, "android:name", full);
    parent.appendChild(c);
    // Registering the copy makes later libraries add their meta-data to it instead of declaring
    // the component again.
    seen.put(key, c);
  }

  /**
   * e.g. expand(".Init", "a.b") gives "a.b.Init"; names without a leading dot and a null package
   * leave the name unchanged.
   */
  static String expand(String name, String pkg) {
    if (pkg == null || name == null) return name;
    if (name.startsWith(".")) return pkg + name;
    return name;
  }

  static void stripTools(Element e) {
    NamedNodeMap at = e.getAttributes();
    // Iterates from the end because removing an attribute shifts the indices of the ones after it.
    for (int i = at.getLength() - 1; i >= 0; i--) {
      Node n = at.item(i);
      if (TOOLS_NS.equals(n.getNamespaceURI())) e.removeAttributeNode((Attr) n);
    }
    for (Element c : children(e)) stripTools(c);
  }

  static void stripWhitespace(Node n) {
    for (Node c = n.getFirstChild(); c != null; ) {
      // The next sibling is saved before a possible removal, which would otherwise cut the walk
      // short.
      Node next = c.getNextSibling();
      if (c.getNodeType() == Node.TEXT_NODE && c.getTextContent().trim().isEmpty()) n.removeChild(c);
      else stripWhitespace(c);
      c = next;
    }
  }

  static Element firstChild(Element p, String tag) {
    for (Element e : children(p)) if (e.getTagName().equals(tag)) return e;
    return null;
  }

  /**
   * Returns only direct element children, in document order, as a copy that stays valid while the
   * parent is changed.
   */
  static List<Element> children(Element p) {
    List<Element> r = new ArrayList<>();
    for (Node n = p.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) r.add((Element) n);
    return r;
  }

  static boolean isEmptyDir(Path d) throws IOException {
    try (DirectoryStream<Path> ds = Files.newDirectoryStream(d)) { return !ds.iterator().hasNext(); }
  }

  static void deleteTree(Path d) throws IOException {
    if (!Files.exists(d)) return;
    try (var s = Files.walk(d)) {
      // Reverse path order puts each file before its parent directory, so every directory is
      // already empty when it is deleted.
      for (Path p : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
    }
  }

  /**
   * A missing option ends the program through die, so callers never get null.
   */
  static String req(Map<String, String> o, String k) {
    String v = o.get(k);
    if (v == null) die("missing --" + k);
    return v;
  }

  static void die(String msg) {
    System.err.println("[AarPrep] ERROR: " + msg);
    // Exits with status 1, which makes the Maven exec step fail.
    System.exit(1);
  }
}
