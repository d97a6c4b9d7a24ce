// Run by Maven through kotlin-maven-plugin's `script` goal (see pom.xml), twice:
//  - no argument (phase generate-sources):
//    1) every resolved AAR is unpacked once to target/aar/<g>_<a>-<v>/; the Maven artifact is then pointed at
//       its classes.jar (merged with libs/*.jar) and its handler marked addedToClasspath, so the class paths
//       that kapt, kotlinc, javac and surefire read contain it, in the artifact's own scope (compile/test);
//    2) aapt (Debian's, framework-res API 29): src/main/res + the res of every compile-scope AAR ->
//       target/resources.ap_, and R.java for the app package and every AAR package (--extra-packages),
//       added as a compile source root;
//    3) Robolectric's com/android/tools/test_config.properties;
//    4) kapt input = a Kotlin-only copy of src/main/java (target/kapt-src); src/main/java leaves the compile
//       source roots because the kapt goal always appends them to its sourceDirs.
//  - `after-kapt` (phase process-sources, after kapt): kapt output that has a hand-kept copy in src/main/java
//    (Foo_Factory.java, Foo_HiltModules.java, ..._KeyModule_ProvideFactory.java) is deleted, and a copy of
//    src/main/java (target/main-src) goes into the compile source roots, so kotlinc/javac compile the
//    hand-kept copies.
// Both copies leave out what the pom property android.excludedSources names (folders or files, space-separated,
// relative to src/main/java/com/galdarix/app).
// Maven's own types are not on the script's compile class path, hence the reflection.
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

fun Any.m(name: String, vararg args: Any?): Any? =
    javaClass.methods.first { it.name == name && it.parameterCount == args.size }.invoke(this, *args)

val mojo = Class.forName("org.jetbrains.kotlin.maven.ExecuteKotlinScriptMojo", true, Thread.currentThread().contextClassLoader)
    .getField("INSTANCE").get(null)
val project = mojo.javaClass.getField("project").get(mojo)
val target = File(project.m("getBuild")!!.m("getDirectory") as String)
val main = File(project.m("getBasedir") as File, "src/main")
val javaSrc = File(main, "java")
@Suppress("UNCHECKED_CAST")
val sourceRoots = project.m("getCompileSourceRoots") as MutableList<String>
val excluded = (project.m("getProperties") as java.util.Properties).getProperty("android.excludedSources", "")
    .split(Regex("\\s+")).filter { it.isNotBlank() }.map { "com/galdarix/app/$it" }
fun copySources(into: File, filter: (File) -> Boolean) = into.apply {
    deleteRecursively()
    javaSrc.walk().filter { it.isFile && filter(it) }.forEach { f ->
        val rel = f.relativeTo(javaSrc).invariantSeparatorsPath
        if (excluded.none { rel == it || rel.startsWith("$it/") }) f.copyTo(File(this, rel))
    }
}
fun pkgOf(manifest: File) = Regex("package=\"([^\"]+)\"").find(manifest.readText())!!.groupValues[1]

fun unpackAar(aar: File, dir: File, jar: File) {
    dir.deleteRecursively()
    ZipFile(aar).use { z ->
        for (e in z.entries()) if (!e.isDirectory) {
            val f = File(dir, e.name).also { it.parentFile.mkdirs() }
            z.getInputStream(e).use { i -> f.outputStream().use { i.copyTo(it) } }
        }
    }
    // aapt 1 knows neither aapt2's <id name=".."/> shorthand nor android:lStar (API 31; framework-res is API 29)
    File(dir, "res").walk().filter { it.isFile && it.parentFile.name.startsWith("values") }.forEach {
        it.writeText(it.readText().replace(Regex("<id name=\"([^\"]+)\"\\s*/>"), "<item type=\"id\" name=\"$1\"/>")
            .replace("<attr name=\"android:lStar\"/>", ""))
    }
    val jars = listOf(File(dir, "classes.jar")) + (File(dir, "libs").listFiles { f -> f.name.endsWith(".jar") } ?: arrayOf())
    val seen = HashSet<String>()
    ZipOutputStream(jar.outputStream()).use { out ->
        jars.filter { it.exists() }.forEach { j ->
            ZipFile(j).use { z ->
                for (e in z.entries()) if (seen.add(e.name)) {
                    out.putNextEntry(ZipEntry(e.name)); z.getInputStream(e).use { it.copyTo(out) }; out.closeEntry()
                }
            }
        }
    }
}

fun prepare() {
    // this goal resolves the compile scope only: widen the filter to reach test AARs too (Maven resets it per mojo)
    val filterType = Class.forName("org.apache.maven.artifact.resolver.filter.ArtifactFilter", true, project.javaClass.classLoader)
    project.m("setArtifactFilter", java.lang.reflect.Proxy.newProxyInstance(filterType.classLoader, arrayOf(filterType)) { _, _, _ -> true })
    val resDirs = mutableListOf(File(main, "res"))
    val libPkgs = sortedSetOf<String>()
    for (a in (project.m("getArtifacts") as Set<*>).filterNotNull().filter { it.m("getType") == "aar" }) {
        val dir = File(target, "aar/${a.m("getGroupId")}_${a.m("getArtifactId")}-${a.m("getVersion")}")
        val jar = File(dir, "classpath.jar")
        if (!jar.exists()) unpackAar(a.m("getFile") as File, dir, jar)
        a.m("getArtifactHandler")!!.m("setAddedToClasspath", true)
        a.m("setFile", jar)
        if (a.m("getScope") != "test") {
            if (File(dir, "res").isDirectory) resDirs += File(dir, "res")
            if (File(dir, "R.txt").length() > 0) libPkgs += pkgOf(File(dir, "AndroidManifest.xml"))
        }
    }

    val rDir = File(target, "generated-sources/r").apply { deleteRecursively(); mkdirs() }
    val manifest = File(main, "AndroidManifest.xml")
    val appPkg = pkgOf(manifest)
    val apk = File(target, "resources.ap_")
    val fw = System.getenv("FRAMEWORK_RES") ?: "/usr/share/android-framework-res/framework-res.apk"
    val cmd = listOf("aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest.path, "-I", fw,
        "-J", rDir.path, "-F", apk.path, "--extra-packages", (libPkgs - appPkg).joinToString(":")) +
        resDirs.flatMap { listOf("-S", it.path) }
    val rc = ProcessBuilder(cmd).inheritIO().start().waitFor()
    check(rc == 0) { "aapt failed ($rc): $cmd" }
    // androidx.core reads R.styleable.ColorStateListItem_android_lStar, which aapt 1 could not make: alias its own lStar
    rDir.walk().filter { it.name == "R.java" }.forEach {
        it.writeText(it.readText().replace(Regex("(public static final int ColorStateListItem_lStar=(\\d+);)"),
            "$1 public static final int ColorStateListItem_android_lStar=$2;"))
    }
    sourceRoots += rDir.path

    File(target, "test-classes/com/android/tools/test_config.properties").apply {
        parentFile.mkdirs()
        writeText("android_merged_manifest=${manifest.absolutePath}\nandroid_resource_apk=${apk.absolutePath}\n" +
            "android_custom_package=$appPkg\n")
    }

    copySources(File(target, "kapt-src")) { it.name.endsWith(".kt") }
    sourceRoots -= javaSrc.path
}

fun afterKapt() {
    val mainSrc = copySources(File(target, "main-src")) { true }
    val gen = File(target, "generated-sources/kapt/compile")
    gen.walk().filter { it.isFile && File(mainSrc, it.relativeTo(gen).path).exists() }.forEach {
        println("[android] hand-kept src/main/java/${it.relativeTo(gen)} replaces kapt's copy")
        it.delete()
    }
    sourceRoots.add(0, mainSrc.path)
}

if (args.firstOrNull() == "after-kapt") afterKapt() else prepare()
