// Android part of the Maven build: puts each AAR's classes.jar on the class paths, runs Debian's
// aapt once to make R and the resource apk, and writes the config that Robolectric reads.
import java.util.zip.ZipFile

def target = new File(project.build.directory)
def aarRoot = new File(target, 'aars')
def jarHandler = project.artifacts.find { it.type == 'jar' }.artifactHandler
def resDirs = []
def resolved = new LinkedHashSet()
project.artifacts.each { a ->
    if (a.type != 'aar') { resolved << a; return }
    def dir = new File(aarRoot, "${a.artifactId}-${a.version}")
    if (!dir.exists()) {
        new ZipFile(a.file).withCloseable { zip ->
            zip.entries().findAll { !it.directory }.each { e ->
                def out = new File(dir, e.name)
                out.parentFile.mkdirs()
                out.withOutputStream { it << zip.getInputStream(e) }
            }
        }
    }
    def copy = new org.apache.maven.artifact.DefaultArtifact(a.groupId, a.artifactId, a.version,
            a.scope, 'jar', a.classifier, jarHandler)
    copy.file = new File(dir, 'classes.jar')
    resolved << copy
    if (new File(dir, 'res').directory && a.scope != 'test') resDirs << new File(dir, 'res')
}
project.setResolvedArtifacts(resolved)

def gen = new File(target, 'generated-sources/r')
gen.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', "${project.basedir}/src/main/AndroidManifest.xml",
           '-I', project.properties['framework.res'], '-S', "${project.basedir}/src/main/res"]
resDirs.each { cmd += ['-S', it.path] }
cmd += ['--extra-packages', ['android.support.v7.appcompat', 'android.support.design', 'android.support.transition',
        'android.support.v7.recyclerview', 'android.support.compat', 'android.support.mediacompat'].join(':'),
        '-J', gen.path, '-F', new File(target, 'resources.ap_').path]
def proc = cmd.collect { it.toString() }.execute()
def err = new StringBuilder()
proc.waitForProcessOutput(new StringBuilder(), err)
if (proc.exitValue() != 0) throw new RuntimeException("aapt failed:\n" + err)
project.addCompileSourceRoot(gen.path)

def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_merged_manifest=src/main/AndroidManifest.xml
android_resource_apk=target/resources.ap_
android_custom_package=${project.properties['app.package']}
"""
