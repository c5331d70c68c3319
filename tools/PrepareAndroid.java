/*
 * Unpacks every AAR named in target/aar-main.txt or target/aar-all.txt into target/aar and merges
 * its jars into the class directories, then runs aapt once over the app's resources plus the main
 * AARs' resources. The loop must finish before aapt starts, because it fills resDirs and packages,
 * which become aapt's -S and --extra-packages arguments. The test config is written only after
 * aapt exits with 0.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build helper (JDK only), run by maven-antrun before compilation. Maven puts no AAR on a class
 * path, so this unpacks each AAR that maven-dependency-plugin listed: its classes.jar and
 * libs/*.jar go into target/classes (test-only AARs into target/test-classes). Then Debian's aapt
 * makes the R classes and the resource package from src/main/res and the AARs' res folders, and
 * Robolectric's test config is written to point at that package.
 *
 * Arguments: project base directory, framework-res.apk for aapt's -I.
 */
public class PrepareAndroid {
    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        Set<String> mainAars = readList(target.resolve("aar-main.txt"));
        Set<String> allAars = readList(target.resolve("aar-all.txt"));
        // AARs listed only in aar-main.txt are added at the end; names already present are not
        // repeated, and insertion order is kept.
        allAars.addAll(mainAars);
        List<String> resDirs = new ArrayList<>();
        Set<String> packages = new LinkedHashSet<>();
        for (String aar : allAars) {
            boolean main = mainAars.contains(aar);
            // The folder is named after the file with ".aar" removed, so /repo/foo-1.2.aar unpacks
            // to target/aar/foo-1.2.
            Path dir = target.resolve("aar").resolve(Path.of(aar).getFileName().toString().replace(".aar", ""));
            unzip(Path.of(aar), dir);
            Path classes = target.resolve(main ? "classes" : "test-classes");
            extractJar(dir.resolve("classes.jar"), classes);
            // listFiles returns null when the AAR has no libs folder, which is why the loop below
            // falls back to an empty array.
            File[] libs = dir.resolve("libs").toFile().listFiles((d, n) -> n.endsWith(".jar"));
            for (File lib : libs == null ? new File[0] : libs) {
                extractJar(lib.toPath(), classes);
            }
            // Test-only AARs contribute classes only; their resources and packages never reach
            // aapt.
            if (!main) {
                continue;
            }
            if (Files.isDirectory(dir.resolve("res"))) {
                resDirs.add(dir.resolve("res").toString());
            }
            Path rTxt = dir.resolve("R.txt");
            // An AAR whose R.txt is missing or empty adds no package, so aapt makes no R class for
            // it.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                packages.add(manifestPackage(dir.resolve("AndroidManifest.xml")));
            }
        }
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        Path apk = target.resolve("resources.ap_");
        // The app's own res is passed before the AARs' -S folders, and with --auto-add-overlay the
        // later folders may add resources that the earlier ones lack.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", args[1],
                "-J", gen.toString(), "-F", apk.toString(), "-S", base.resolve("src/main/res").toString()));
        for (String res : resDirs) {
            cmd.add("-S");
            cmd.add(res);
        }
        // aapt already makes R for the -M manifest's package, so that package is dropped from the
        // list; the rest are joined with ':'.
        packages.remove(manifestPackage(base.resolve("src/main/AndroidManifest.xml")));
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", packages));
        }
        // The output of aapt appears in the build log, and a nonzero exit stops the build before
        // the test config is written.
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + apk + "\n");
    }

    private static Set<String> readList(Path file) throws IOException {
        Set<String> set = new LinkedHashSet<>();
        if (Files.exists(file)) {
            // Entries are split on the platform path separator, and trim drops the trailing
            // newline. A missing or empty file gives an empty set.
            for (String s : Files.readString(file).trim().split(File.pathSeparator)) {
                if (!s.isEmpty()) {
                    set.add(s);
                }
            }
        }
        return set;
    }

    private static String manifestPackage(Path manifest) throws IOException {
        // Takes the first package="…" in the raw manifest text and throws when there is none.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) {
            throw new IllegalStateException("no package in " + manifest);
        }
        return m.group(1);
    }

    private static void unzip(Path zip, Path dir) throws IOException {
        try (ZipFile zf = new ZipFile(zip.toFile())) {
            for (ZipEntry e : java.util.Collections.list(zf.entries())) {
                Path out = dir.resolve(e.getName()).normalize();
                // Entries whose normalized path leaves dir (such as "../x") are skipped, as are
                // directory entries; parent folders are created on demand instead.
                if (!out.startsWith(dir) || e.isDirectory()) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                try (InputStream in = zf.getInputStream(e)) {
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private static void extractJar(Path jar, Path dir) throws IOException {
        // An AAR without classes.jar is skipped quietly.
        if (!Files.exists(jar)) {
            return;
        }
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                String name = e.getName();
                // Each jar's manifest and signature files are left out. Other entries overwrite
                // any file of the same name from an earlier jar, so the last AAR in the list wins.
                if (!out.startsWith(dir) || e.isDirectory() || name.equals("META-INF/MANIFEST.MF")
                        || name.matches("META-INF/.*\\.(SF|RSA|DSA)")) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
