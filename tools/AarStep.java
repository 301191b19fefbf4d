/*
 * Turns the aar files under target/aars into classes, a merged manifest and resources that a plain
 * Maven build and Robolectric can use. For each archive, main unpacks it, spills its jars into
 * target/classes, merges its manifest into the app's DOM, patches and queues its res/ folder, and
 * records its package for R generation. The merged manifest is written before aapt runs, because
 * aapt's -M argument names that file. After aapt succeeds, a properties file records where
 * everything went.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Build step (run by the pom with the JDK's source launcher): Maven puts no aar on a classpath and
 * can't unpack one. This unzips each aar of target/aars, puts its classes into target/classes,
 * merges its manifest into the app's, and hands its res/ to one aapt run that makes R for the app
 * and every library package, and the resource apk that Robolectric reads.
 * Args: target dir, framework-res.apk.
 */
public class AarStep {

    /**
     * Namespace URI of android: attributes; getAttributeNS with it finds android:name only because
     * parse makes the builder namespace aware.
     */
    static final String ANDROID = "http://schemas.android.com/apk/res/android";

    public static void main(String[] args) throws Exception {
        File target = new File(args[0]);
        String frameworkRes = args[1];
        File classes = new File(target, "classes");
        File aarDir = new File(target, "aar");
        File[] aars = new File(target, "aars").listFiles((d, n) -> n.endsWith(".aar"));
        // Sorting by file name fixes the order of the -S arguments and of merged manifest
        // elements, so every run builds the same command and manifest.
        Arrays.sort(aars);

        Document manifest = parse(new File("src/main/AndroidManifest.xml"));
        String appPackage = manifest.getDocumentElement().getAttribute("package");
        // -m makes aapt write R.java into package folders under -J, and --auto-add-overlay lets
        // later -S folders add resources that earlier ones lack; the app's own src/main/res stays
        // the first source.
        List<String> command = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", new File(target, "AndroidManifest.xml").getPath(), "-S", "src/main/res"));
        Set<String> extraPackages = new HashSet<>();

        for (File aar : aars) {
            File dir = new File(aarDir, aar.getName().replace(".aar", ""));
            unzip(aar, dir);
            unzip(new File(dir, "classes.jar"), classes);
            File[] libs = new File(dir, "libs").listFiles((d, n) -> n.endsWith(".jar"));
            if (libs != null) for (File lib : libs) unzip(lib, classes);
            // test-only aars (androidx.test) bring classes and nothing that the app ships
            if (aar.getName().startsWith("androidx.test.")) continue;

            Document libManifest = parse(new File(dir, "AndroidManifest.xml"));
            String libPackage = libManifest.getDocumentElement().getAttribute("package");
            merge(manifest, libManifest, appPackage);
            File res = new File(dir, "res");
            // Only a non-empty res/ folder is patched and added as a further -S source.
            if (res.isDirectory() && res.list().length > 0) {
                patch(res.toPath());
                command.add("-S");
                command.add(res.getPath());
            }
            File rTxt = new File(dir, "R.txt");
            // Only libraries with a non-empty R.txt and a package other than the app's get their
            // own R class; the set collapses duplicate packages.
            if (rTxt.isFile() && rTxt.length() > 0 && !libPackage.equals(appPackage)) extraPackages.add(libPackage);
        }

        // Written after all merges and before aapt starts, because the -M path given at the start
        // names this file.
        write(manifest, new File(target, "AndroidManifest.xml"));
        File gen = new File(target, "generated-sources/r");
        gen.mkdirs();
        File apk = new File(target, "resources.ap_");
        command.addAll(Arrays.asList("-I", frameworkRes, "-J", gen.getPath(), "-F", apk.getPath()));
        if (new File("src/main/assets").isDirectory()) command.addAll(Arrays.asList("-A", "src/main/assets"));
        List<String> packages = new ArrayList<>(extraPackages);
        // Sorted so the argument is stable, e.g. packages b and a give "a:b"; with no libraries it
        // is an empty string.
        packages.sort(null);
        command.add("--extra-packages");
        command.add(String.join(":", packages));
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        // inheritIO shows aapt's own output, and a non-zero exit stops the build here.
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Robolectric reads this properties file from the classpath to find the merged manifest,
        // the resource apk and the package of R.
        File config = new File(classes, "com/android/tools/test_config.properties");
        config.getParentFile().mkdirs();
        Files.writeString(config.toPath(),
                "android_merged_manifest=" + new File(target, "AndroidManifest.xml").getAbsolutePath() + "\n"
                        + "android_resource_apk=" + apk.getAbsolutePath() + "\n"
                        + "android_custom_package=" + appPackage + "\n");
    }

    /**
     * Extracts each file entry under into, creating parent folders and overwriting existing files;
     * a missing zip is a no-op, which covers aars without classes.jar or libs. META-INF entries
     * are dropped so the archives' own jar manifests and signature files don't land in the output.
     */
    static void unzip(File zip, File into) throws Exception {
        if (!zip.isFile()) return;
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                File out = new File(into, e.getName());
                out.getParentFile().mkdirs();
                try (FileOutputStream o = new FileOutputStream(out)) {
                    in.transferTo(o);
                }
            }
        }
    }

    // What Debian's aapt (Android 10) rejects in newer library resources.
    static void patch(Path res) throws Exception {
        try (var files = Files.walk(res)) {
            // The stream is turned into an Iterable through its iterator so the loop body can
            // throw the checked exceptions of readString and writeString.
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".xml"))::iterator) {
                String text = Files.readString(p, StandardCharsets.UTF_8);
                // Two rewrites: <id name="x"/> becomes <item type="id" name="x"/>, and format is
                // stripped from declarations of android: attributes, e.g. <attr
                // name="android:text" format="string"> becomes <attr name="android:text">.
                String patched = text
                        .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
                // In layout folders such as layout or layout-v21, each @id/ reference becomes
                // @+id/, so an id used only by reference is also declared.
                if (p.getParent().getFileName().toString().startsWith("layout")) {
                    patched = patched.replace("\"@id/", "\"@+id/");
                }
                // A file is rewritten only when a replacement changed it.
                if (!patched.equals(text)) Files.writeString(p, patched, StandardCharsets.UTF_8);
            }
        }
    }

    // Library components and permissions go into the app's manifest, as Android's manifest merger does.
    static void merge(Document app, Document lib, String appPackage) {
        Element appRoot = app.getDocumentElement();
        Element application = (Element) appRoot.getElementsByTagName("application").item(0);
        Map<String, Element> names = new HashMap<>();
        // Keys are tag name plus android:name, e.g. "activity" followed by the class name; they
        // come from the app manifest once and grow as library elements are copied in, so a later
        // library with the same key merges into the first copy.
        collectNames(appRoot, names);
        NodeList children = lib.getDocumentElement().getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            if (!(n instanceof Element)) continue;
            Element e = (Element) n;
            if (e.getTagName().equals("uses-permission") || e.getTagName().equals("permission")) {
                // putIfAbsent returns null only for a new key, so each permission is inserted
                // once, ahead of the application element.
                if (names.putIfAbsent(e.getTagName() + e.getAttributeNS(ANDROID, "name"), e) == null) {
                    appRoot.insertBefore(copy(app, e, appPackage), application);
                }
            } else if (e.getTagName().equals("application")) {
                NodeList parts = e.getChildNodes();
                for (int j = 0; j < parts.getLength(); j++) {
                    if (!(parts.item(j) instanceof Element)) continue;
                    Element part = (Element) parts.item(j);
                    // A match keeps the existing element and its attributes; only the library
                    // element's child elements are appended to it.
                    Element same = names.get(part.getTagName() + part.getAttributeNS(ANDROID, "name"));
                    if (same == null) {
                        Element c = copy(app, part, appPackage);
                        names.put(part.getTagName() + part.getAttributeNS(ANDROID, "name"), c);
                        application.appendChild(c);
                    } else {
                        // e.g. Firebase's ComponentDiscoveryService: each library adds its meta-data
                        NodeList more = part.getChildNodes();
                        for (int k = 0; k < more.getLength(); k++) {
                            if (more.item(k) instanceof Element) same.appendChild(copy(app, (Element) more.item(k), appPackage));
                        }
                    }
                }
            }
        }
    }

    /**
     * Only direct children of the root and of an application element are keyed; deeper ones such
     * as intent-filter are skipped. An element without android:name gets an empty name, so its key
     * is the tag alone, e.g. "application".
     */
    static void collectNames(Element root, Map<String, Element> names) {
        NodeList all = root.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element) all.item(i);
            if (e.getParentNode() == root || e.getParentNode().getNodeName().equals("application")) {
                names.put(e.getTagName() + e.getAttributeNS(ANDROID, "name"), e);
            }
        }
    }

    /**
     * Imports deeply into the app document, then visits the copy and its descendants;
     * getElementsByTagName leaves out the element itself, hence the explicit add. Attributes are
     * scanned from the end because removing one shifts the indexes after it. ${applicationId}
     * becomes the app package, e.g. "${applicationId}.provider" with package com.a gives
     * "com.a.provider".
     */
    static Element copy(Document app, Element e, String appPackage) {
        Element c = (Element) app.importNode(e, true);
        NodeList all = c.getElementsByTagName("*");
        List<Element> elements = new ArrayList<>();
        elements.add(c);
        for (int i = 0; i < all.getLength(); i++) elements.add((Element) all.item(i));
        for (Element el : elements) {
            for (int i = el.getAttributes().getLength() - 1; i >= 0; i--) {
                Node a = el.getAttributes().item(i);
                if (a.getNodeName().startsWith("tools:") || a.getNodeName().startsWith("xmlns:tools")) {
                    el.removeAttributeNode((org.w3c.dom.Attr) a);
                } else if (a.getNodeValue().contains("${applicationId}")) {
                    a.setNodeValue(a.getNodeValue().replace("${applicationId}", appPackage));
                }
            }
        }
        return c;
    }

    static Document parse(File f) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is what lets the getAttributeNS(ANDROID, ...) lookups in merge,
        // collectNames and copy find android:name.
        factory.setNamespaceAware(true);
        try (InputStream in = Files.newInputStream(f.toPath())) {
            return factory.newDocumentBuilder().parse(in);
        }
    }

    static void write(Document d, File f) throws Exception {
        // An identity transformer serialises the whole DOM to f as XML with default output
        // settings.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(d), new StreamResult(f));
    }
}
