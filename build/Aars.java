/*
 * Reads each AAR zip once and handles its entries by name: jars are expanded into a classes
 * directory, res files are copied to a folder for that AAR, and the manifest's package is
 * collected. Each AAR's res folder and every collected package are appended to one aapt command.
 * That command runs only after all AARs are read, and a nonzero exit ends the program with an
 * exception.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Unpacks the AARs that Maven copied to target/aars: their classes go to target/classes (test ones
 * to target/test-classes), their resources to target/aars/res. Then aapt makes R for the app and
 * every library, and the resource table Robolectric loads.
 */
public class Aars {
    public static void main(String[] args) throws Exception {
        // aapt scans multiple -S directories left to right and the first match wins, so the app's
        // own src/main/res, added first, overrides library resources with the same name.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", "target/generated-sources/r", "-F", "target/bananas.ap_", "-S", "src/main/res"));
        // A TreeSet drops duplicate packages and keeps them sorted, so the joined list is the same
        // on every run.
        Set<String> packages = new TreeSet<>();
        for (String kind : new String[]{"main", "test"}) {
            // listFiles returns null when the directory does not exist, for example when there are
            // no test AARs; the next line treats that as an empty array.
            File[] aars = new File("target/aars/" + kind).listFiles();
            for (File aar : aars == null ? new File[0] : aars) {
                String classes = kind.equals("main") ? "target/classes" : "target/test-classes";
                // Each AAR gets its own folder named after its file, so two AARs with the same
                // resource path don't overwrite each other.
                Path res = Paths.get("target/aars/res", aar.getName());
                boolean hasRes = false;
                try (ZipFile zip = new ZipFile(aar)) {
                    for (ZipEntry e : Collections.list(zip.entries())) {
                        String n = e.getName();
                        // classes.jar and every jar under libs/ are expanded into the same
                        // directory, so a later AAR's class file replaces an earlier one with the
                        // same name.
                        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                            unjar(zip.getInputStream(e), Paths.get(classes));
                        } else if (n.startsWith("res/") && !e.isDirectory()) {
                            Files.createDirectories(res.resolve(n).getParent());
                            Files.copy(zip.getInputStream(e), res.resolve(n), StandardCopyOption.REPLACE_EXISTING);
                            hasRes = true;
                        } else if (n.equals("AndroidManifest.xml")) {
                            // Only the first package="..." attribute is taken; a manifest without
                            // one adds nothing to --extra-packages.
                            Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                                    .matcher(new String(zip.getInputStream(e).readAllBytes(), "UTF-8"));
                            if (m.find()) packages.add(m.group(1));
                        }
                    }
                }
                // An AAR with no res files adds no -S directory.
                if (hasRes) {
                    cmd.add("-S");
                    cmd.add(res.resolve("res").toString());
                }
            }
        }
        cmd.add("--extra-packages");
        // aapt makes an R class for each package in this colon-joined list, for example "a.b:c.d".
        cmd.add(String.join(":", packages));
        Files.createDirectories(Paths.get("target/generated-sources/r"));
        int rc = new ProcessBuilder(cmd).inheritIO().start().waitFor();
        if (rc != 0) throw new IllegalStateException("aapt failed: " + rc);
    }

    static void unjar(InputStream in, Path to) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            Path p = to.resolve(e.getName());
            // A directory entry, or an entry whose normalized path falls outside the target
            // directory, is skipped.
            if (e.isDirectory() || !p.normalize().startsWith(to)) continue;
            Files.createDirectories(p.getParent());
            // Files.copy reads only up to the end of the current entry, so the loop can move on to
            // the next one.
            Files.copy(jar, p, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
