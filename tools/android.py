#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): unpacks the AAR dependencies, puts their classes on
the class path (target/classes), links the app's and the AARs' resources with Debian's aapt into
target/resources.ap_, writes the app's R and each library's R, and the Robolectric test config."""
import os, re, shutil, subprocess, sys, zipfile

TARGET = 'target'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
PACKAGE = 'com.lannotor.video.peight'


def unpack(aar):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(TARGET, 'aars', name)
    if not os.path.isdir(out):
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        fix_res(os.path.join(out, 'res'))
    libs = os.path.join(out, 'libs')
    jars = [os.path.join(libs, j) for j in sorted(os.listdir(libs))] if os.path.isdir(libs) else []
    for jar in [os.path.join(out, 'classes.jar')] + jars:
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(os.path.join(TARGET, 'classes'), [n for n in z.namelist() if not n.startswith('META-INF/')])
    return out


def fix_res(res):
    """aapt v1 fix-ups of newer AAR resources."""
    for root, _, files in os.walk(res):
        for f in files:
            path = os.path.join(root, f)
            if not f.endswith('.xml'):
                continue
            text = open(path, encoding='utf-8').read()
            new = text
            if os.path.basename(root).startswith('values'):
                new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
                new = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")', r'<attr \1', new)
                new = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', new)
                # a library's template theme (cropper: Holo) would shadow QMUI's AppBaseTheme
                new = re.sub(r'<style name="AppBaseTheme" parent="android:[^"]*">.*?</style>', '', new, flags=re.S)
            elif os.path.basename(root).startswith('layout'):
                new = new.replace('"@id/', '"@+id/')
            if new != text:
                open(path, 'w', encoding='utf-8').write(new)


def manifest_package(aar_dir):
    m = os.path.join(aar_dir, 'AndroidManifest.xml')
    if not os.path.isfile(m):
        return None
    found = re.search(r'package="([^"]+)"', open(m, encoding='utf-8').read())
    return found.group(1) if found else None


def symbols(path):
    table = {}
    for line in open(path, encoding='utf-8'):
        parts = line.rstrip('\n').split(' ', 3)
        if len(parts) == 4:
            table[(parts[1], parts[2])] = (parts[0], parts[3])
    return table


def write_r(package, entries, merged):
    types = {}
    for rtype, name in entries:
        if (rtype, name) in merged:
            types.setdefault(rtype, []).append((name,) + merged[(rtype, name)])
    path = os.path.join(TARGET, 'generated-sources', 'r', *package.split('.'), 'R.java')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w', encoding='utf-8') as out:
        out.write('package %s;\n\npublic final class R {\n' % package)
        for rtype, rows in sorted(types.items()):
            out.write('    public static final class %s {\n' % rtype)
            for name, jtype, value in rows:
                out.write('        public static %s %s = %s;\n' % (jtype, name, value.replace('{', 'new int[] {') if jtype == 'int[]' else value))
            out.write('    }\n')
        out.write('}\n')


def main():
    aars = [a for a in open(sys.argv[1]).read().strip().split(os.pathsep) if a]
    os.makedirs(os.path.join(TARGET, 'classes'), exist_ok=True)
    dirs = [unpack(a) for a in aars]
    assets = os.path.join(TARGET, 'assets')
    shutil.rmtree(assets, ignore_errors=True)
    for d in dirs + ['src/main']:
        if os.path.isdir(os.path.join(d, 'assets')):
            shutil.copytree(os.path.join(d, 'assets'), assets, dirs_exist_ok=True)
    os.makedirs(assets, exist_ok=True)
    gen = os.path.join(TARGET, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml',
           '-S', 'src/main/res']
    for d in dirs:
        if os.path.isdir(os.path.join(d, 'res')):
            cmd += ['-S', os.path.join(d, 'res')]
    cmd += ['-A', assets, '-I', FRAMEWORK, '-J', gen, '--custom-package', PACKAGE,
            '--output-text-symbols', TARGET, '-F', os.path.join(TARGET, 'resources.ap_')]
    subprocess.run(cmd, check=True)
    merged = symbols(os.path.join(TARGET, 'R.txt'))
    for d in dirs:
        package, rtxt = manifest_package(d), os.path.join(d, 'R.txt')
        if package and package != PACKAGE and os.path.isfile(rtxt):
            write_r(package, symbols(rtxt).keys(), merged)
    config = os.path.join(TARGET, 'test-config', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as out:
        out.write('android_merged_manifest=%s\n' % os.path.abspath('src/main/AndroidManifest.xml'))
        out.write('android_resource_apk=%s\n' % os.path.abspath(os.path.join(TARGET, 'resources.ap_')))
        out.write('android_custom_package=%s\n' % PACKAGE)


if __name__ == '__main__':
    main()
