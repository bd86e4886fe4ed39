/*
 * main treats the first argument as the command and every later one as a key=value option, then
 * hands the options to unpack or aapt. Both commands begin by deleting their output folders with
 * deleteTree, so each run rebuilds them from scratch instead of merging with an earlier run. The
 * aapt command recognises AARs only as folders holding both classes.jar and AndroidManifest.xml,
 * the layout unpack leaves under out=, so it expects an earlier unpack whose out= is its aars=.
 * Zip extraction rejects any entry that, once normalized, lands outside its target folder.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The part of an Android build that Maven lacks, run by exec-maven-plugin as a JDK
 * single-file program (java tools/AndroidBuild.java ...). It needs only the JDK and aapt.
 *
 * unpack aars=DIR out=DIR classes=DIR
 *     Unzips every *.aar below aars= (copied there by maven-dependency-plugin) into its own
 *     folder below out=, and the classes of its classes.jar and libs/*.jar into classes=
 *     (Maven puts no AAR on a class path; target/classes is on the compile and test class path).
 *
 * aapt aapt=EXE framework=APK manifest=FILE res=DIR assets=DIR aars=DIR r=DIR apk=FILE [extra=PKG:PKG]
 *     Compiles the app's res/ with the res/ of every unpacked AAR below aars= in one aapt run:
 *     R.java for the app package and for each AAR's manifest package (--extra-packages, same
 *     ids; also for the extra= packages) into r=, and the resource APK (resources.arsc, compiled XML, assets) into apk=,
 *     which Robolectric loads in binary resources mode.
 */
public class AndroidBuild {
    /**
     * Captures the quoted value of a package attribute and allows whitespace around the equals
     * sign; the word boundary keeps it from matching inside a longer name such as mypackage.
     */
    private static final Pattern PACKAGE = Pattern.compile("\\bpackage\\s*=\\s*\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            throw new IllegalArgumentException("usage: unpack|aapt key=value...");
        }
        Map<String, String> opts = new HashMap<>();
        // Starts at 1 because args[0] is the command. The split is at the first '=', so
        // "extra=a=b" gives key extra and value "a=b". A repeated key keeps its last value.
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (eq < 0) {
                throw new IllegalArgumentException("not key=value: " + args[i]);
            }
            opts.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        switch (args[0]) {
            case "unpack":
                unpack(path(opts, "aars"), path(opts, "out"), path(opts, "classes"));
                break;
            case "aapt":
                aapt(opts);
                break;
            default:
                throw new IllegalArgumentException("unknown command " + args[0]);
        }
    }

    /**
     * Every option read through here is required. Only aapt= (which has a default) and extra= are
     * read another way.
     */
    private static Path path(Map<String, String> opts, String key) {
        String v = opts.get(key);
        if (v == null) {
            throw new IllegalArgumentException("missing " + key + "=");
        }
        return Paths.get(v);
    }

    // ---------------------------------------------------------------- unpack

    static void unpack(Path aarFiles, Path out, Path classes) throws IOException {
        // Wipes out= so an AAR dropped since the last run leaves no folder behind. classes= is
        // only created, not cleared, because it is target/classes, which also holds the compiled
        // app. Each copied class overwrites any file of the same path.
        deleteTree(out);
        Files.createDirectories(out);
        Files.createDirectories(classes);
        List<Path> aars = new ArrayList<>();
        if (Files.isDirectory(aarFiles)) {
            try (Stream<Path> s = Files.walk(aarFiles)) {
                // Sorting fixes the order, and with it which jar's copy of a duplicated class path
                // is written last and therefore kept.
                aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
            }
        }
        int jars = 0;
        for (Path aar : aars) {
            // The folder mirrors the AAR's path below aars= without its extension. For example,
            // aars=deps with deps/sub/foo-1.0.aar unpacks into out/sub/foo-1.0.
            String rel = aarFiles.relativize(aar).toString();
            Path dir = out.resolve(rel.substring(0, rel.length() - ".aar".length()));
            unzip(aar, dir);
            List<Path> classJars = new ArrayList<>();
            // An AAR may have no classes.jar and no libs/, so it adds zero jars. The jar count
            // reported below therefore can be lower than the AAR count.
            if (Files.isRegularFile(dir.resolve("classes.jar"))) {
                classJars.add(dir.resolve("classes.jar"));
            }
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (Stream<Path> s = Files.list(libs)) {
                    s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(classJars::add);
                }
            }
            for (Path jar : classJars) {
                unzipClasses(jar, classes);
                jars++;
            }
        }
        System.out.println("[android] unpacked " + aars.size() + " AARs into " + out + ", classes of "
                + jars + " jars into " + classes);
    }

    private static void unzip(Path zip, Path dest) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) {
                // Normalizing before the startsWith test catches entries such as "../x", which
                // would otherwise be written beside or above dest.
                Path target = dest.resolve(e.getName()).normalize();
                if (!target.startsWith(dest)) {
                    throw new IOException("bad entry " + e.getName() + " in " + zip);
                }
                if (e.isDirectory()) {
                    Files.createDirectories(target);
                } else {
                    // Zip files need not list directory entries before the files inside them, so
                    // each file creates its own parent folders.
                    Files.createDirectories(target.getParent());
                    Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private static void unzipClasses(Path jar, Path dest) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) {
                String name = e.getName();
                // Skipping META-INF/ keeps each jar's manifest and signature files out of the
                // class folder, where every jar's copy would overwrite the previous one.
                if (e.isDirectory() || name.startsWith("META-INF/")) {
                    continue;
                }
                Path target = dest.resolve(name).normalize();
                if (!target.startsWith(dest)) {
                    throw new IOException("bad entry " + name + " in " + jar);
                }
                Files.createDirectories(target.getParent());
                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    // ---------------------------------------------------------------- aapt

    static void aapt(Map<String, String> opts) throws Exception {
        // A bare name is looked up on PATH when the process starts. The executable check below
        // applies only to a path containing "/". A bare name that is not found fails later, at
        // ProcessBuilder.start, with an IOException.
        String aapt = opts.getOrDefault("aapt", "aapt");
        Path framework = path(opts, "framework");
        Path manifest = path(opts, "manifest");
        Path appRes = path(opts, "res");
        Path assets = path(opts, "assets");
        Path aarRoot = path(opts, "aars");
        Path rOut = path(opts, "r");
        Path apk = path(opts, "apk");

        if (aapt.contains("/") && !Files.isExecutable(Paths.get(aapt))) {
            throw new IllegalStateException(aapt + " is missing: apt-get install aapt");
        }
        if (!Files.isRegularFile(framework)) {
            throw new IllegalStateException(framework
                    + " is missing: apt-get install android-framework-res");
        }
        String appPackage = packageOf(manifest);

        // an unpacked AAR is a folder holding both AndroidManifest.xml and classes.jar
        List<Path> aars = new ArrayList<>();
        if (Files.isDirectory(aarRoot)) {
            try (Stream<Path> s = Files.walk(aarRoot)) {
                // Sorting by the path string fixes the order of the library -S folders, which
                // decides which library's resource wins when two libraries clash.
                aars = s.filter(p -> p.getFileName().toString().equals("classes.jar"))
                        .map(Path::getParent)
                        .filter(d -> Files.isRegularFile(d.resolve("AndroidManifest.xml")))
                        .sorted(Comparator.comparing(Path::toString))
                        .collect(Collectors.toList());
            }
        }
        // LinkedHashSet keeps the extra= packages first and in their given order, and drops
        // duplicates, so two AARs sharing a manifest package give one --extra-packages entry.
        Set<String> extraPackages = new LinkedHashSet<>();
        if (opts.containsKey("extra")) {
            extraPackages.addAll(Arrays.asList(opts.get("extra").split(":")));
        }
        List<Path> libRes = new ArrayList<>();
        for (Path aar : aars) {
            String pkg = packageOf(aar.resolve("AndroidManifest.xml"));
            // The app package is left out because aapt already writes its R.java from the -M
            // manifest.
            if (!pkg.equals(appPackage)) {
                extraPackages.add(pkg);
            }
            // A res folder holding only empty subfolders counts as having no resources and gets no
            // -S.
            if (hasFiles(aar.resolve("res"))) {
                libRes.add(aar.resolve("res"));
            }
        }

        // Clearing r= removes R.java files of packages no longer present. The apk is deleted so
        // that a failed aapt run leaves no older APK in place.
        deleteTree(rOut);
        Files.createDirectories(rOut);
        // toAbsolutePath is needed because a bare file name such as "res.apk" has a null parent.
        Files.createDirectories(apk.toAbsolutePath().getParent());
        Files.deleteIfExists(apk);

        List<String> cmd = new ArrayList<>();
        cmd.add(aapt);
        cmd.add("package");
        // -f overwrites existing output, -m writes R.java into package folders below -J, and
        // --auto-add-overlay accepts resources that appear only in a later -S folder instead of
        // rejecting them.
        cmd.add("-f");
        cmd.add("-m");
        cmd.add("--auto-add-overlay");
        cmd.add("-M");
        cmd.add(manifest.toString());
        cmd.add("-I");
        cmd.add(framework.toString());
        // on a clash the first -S wins: the app's res/ first, then the libraries'
        cmd.add("-S");
        cmd.add(appRes.toString());
        for (Path res : libRes) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        // Without this folder the APK simply carries no assets.
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        if (!extraPackages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", extraPackages));
        }
        cmd.add("-J");
        cmd.add(rOut.toString());
        cmd.add("-F");
        cmd.add(apk.toString());

        System.out.println("[android] aapt: " + aars.size() + " AARs, " + libRes.size() + " with res/, "
                + extraPackages.size() + " library R packages");
        System.out.println("[android] " + String.join(" ", cmd));
        // inheritIO sends aapt's own messages to this process's output. waitFor blocks until aapt
        // ends.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        if (rc != 0) {
            System.err.println("[android] aapt failed with exit code " + rc);
            // Exiting with aapt's code, instead of returning, makes the JVM end with a nonzero
            // status on failure.
            System.exit(rc);
        }
    }

    /**
     * XML comments are removed first so that a commented-out package attribute is not matched. The
     * search starts at "<manifest", so text before that tag is ignored.
     */
    private static String packageOf(Path manifest) throws IOException {
        String text = new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8)
                .replaceAll("(?s)<!--.*?-->", "");
        int start = text.indexOf("<manifest");
        Matcher m = PACKAGE.matcher(text);
        if (start < 0 || !m.find(start)) {
            throw new IllegalStateException("no package attribute in " + manifest);
        }
        return m.group(1);
    }

    private static boolean hasFiles(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) {
            return false;
        }
        try (Stream<Path> s = Files.walk(dir)) {
            return s.anyMatch(Files::isRegularFile);
        }
    }

    /**
     * Reverse order puts each path ahead of its parent folder, since a child path sorts after its
     * parent. For example, out/a/b.txt comes before out/a, so each folder is already empty when it
     * is deleted.
     */
    private static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) {
            return;
        }
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                Files.delete(p);
            }
        }
    }
}
