#!/usr/bin/env python3
"""Build step (run by the pom in generate-sources): puts the AARs on the class path and makes R.

Reads the AAR paths that maven-dependency-plugin wrote (in Maven's order), unzips each AAR once into
target/aar/, copies its classes.jar and libs/*.jar contents into target/classes (test AARs into
target/test-classes), rewrites the few resource forms that Debian's aapt v1 cannot read, then runs one
`aapt package` over the app's res and every AAR's res to make R for the app and each library package,
plus target/resources.ap_ and the test_config.properties that Robolectric reads.
"""
import os, re, shutil, subprocess, sys, zipfile

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.join(root, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
# AARs whose classes are needed but whose resources the app never uses (old support library for Glide 3)
CLASSES_ONLY = ('/com/android/support/', '/android/arch/')
TEST_ONLY = ('/androidx/test/',)


def fix_res(res):
    for d, _, names in os.walk(res):
        base = os.path.basename(d)
        for n in names:
            if not n.endswith('.xml'):
                continue
            p = os.path.join(d, n)
            with open(p, encoding='utf-8') as f:
                t = f.read()
            o = t
            if base.startswith('values'):
                t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
                t = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', t)
                t = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', t)
                t = re.sub(r'<dimen name="([^"]+)">([-0-9.]+%)</dimen>',
                           r'<item type="dimen" format="fraction" name="\1">\2</item>', t)
            else:
                t = t.replace('"@id/', '"@+id/')
            if t != o:
                with open(p, 'w', encoding='utf-8') as f:
                    f.write(t)


def unpack(aar, dest):
    stamp = os.path.join(dest, '.done')
    if os.path.exists(stamp):
        return
    shutil.rmtree(dest, ignore_errors=True)
    with zipfile.ZipFile(aar) as z:
        z.extractall(dest)
    res = os.path.join(dest, 'res')
    if os.path.isdir(res):
        for d in os.listdir(res):
            if re.search(r'-v(3[1-9]|[4-9]\d)\b', d):  # resources newer than framework-res.apk (API 29)
                shutil.rmtree(os.path.join(res, d))
        fix_res(res)
    open(stamp, 'w').close()


def extract_jar(jar, out):
    with zipfile.ZipFile(jar) as z:
        for n in z.namelist():
            if n.endswith('/') or n.startswith('META-INF/') and not n.startswith('META-INF/services/'):
                continue
            z.extract(n, out)


def main():
    with open(os.path.join(target, 'aars.txt')) as f:
        aars = [p for p in f.read().strip().split(os.pathsep) if p]
    classes = os.path.join(target, 'classes')
    test_classes = os.path.join(target, 'test-classes')
    res_dirs, packages = [], []
    for aar in aars:
        rel = aar.replace(os.sep, '/')
        dest = os.path.join(target, 'aar', os.path.basename(aar)[:-4])
        unpack(aar, dest)
        out = test_classes if any(t in rel for t in TEST_ONLY) else classes
        if not os.path.exists(os.path.join(out, '.aar-' + os.path.basename(aar))):
            jars = [os.path.join(dest, 'classes.jar')]
            libs = os.path.join(dest, 'libs')
            if os.path.isdir(libs):
                jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith('.jar')]
            for j in jars:
                if os.path.exists(j):
                    extract_jar(j, out)
            open(os.path.join(out, '.aar-' + os.path.basename(aar)), 'w').close()
        res = os.path.join(dest, 'res')
        if any(c in rel for c in CLASSES_ONLY) or any(t in rel for t in TEST_ONLY):
            continue
        if os.path.isdir(res) and any(os.scandir(res)):
            with open(os.path.join(dest, 'AndroidManifest.xml'), encoding='utf-8') as f:
                pkg = re.search(r'package="([^"]+)"', f.read()).group(1)
            res_dirs.append(res)
            if pkg not in packages:
                packages.append(pkg)

    gen = os.path.join(target, 'generated-sources', 'r')
    os.makedirs(gen, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', os.path.join(root, 'src/main/AndroidManifest.xml'),
           '-S', os.path.join(root, 'src/main/res')]
    for r in res_dirs:
        cmd += ['-S', r]
    assets = os.path.join(root, 'src/main/assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['-I', FRAMEWORK, '-J', gen, '-F', os.path.join(target, 'resources.ap_'),
            '--extra-packages', ':'.join(packages)]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit(r.returncode)

    cfg = os.path.join(test_classes, 'com', 'android', 'tools')
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\n' % os.path.join(root, 'src/main/AndroidManifest.xml'))
        f.write('android_resource_apk=%s\n' % os.path.join(target, 'resources.ap_'))
        f.write('android_custom_package=com.TalviMex.android.examprep\n')


if __name__ == '__main__':
    main()
