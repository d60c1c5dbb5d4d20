#!/usr/bin/env python3
"""Android build steps that plain Maven lacks, run in generate-sources.

Unpacks the AARs that the dependency plugin copied (target/aar, test-only ones in target/aar-test),
puts their classes on the class path, merges the library manifests into the app's, links all
resources with Debian's aapt, writes R for the app and for each library package, and tells
Robolectric where the manifest and the resource package are.
"""
import os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

ANDROID = 'http://schemas.android.com/apk/res/android'
A = '{%s}' % ANDROID
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
EXTRA_R = ['com.zendelia.visx.sdk']  # library code of the first commit that reads the app's ids

base = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else '.')
target = os.path.join(base, 'target')
app_package = 'de.sytevia.tifosi'


def unpack(aar_dir, classes_dir, skip=()):
    """Unzips each AAR and its jars; returns [(package, folder)]."""
    libs = []
    os.makedirs(classes_dir, exist_ok=True)
    for name in sorted(set(os.listdir(aar_dir)) - set(skip)):
        folder = os.path.join(target, 'aars', name[:-4])
        shutil.rmtree(folder, ignore_errors=True)
        with zipfile.ZipFile(os.path.join(aar_dir, name)) as z:
            z.extractall(folder)
        jars = [os.path.join(folder, 'classes.jar')]
        libdir = os.path.join(folder, 'libs')
        if os.path.isdir(libdir):
            jars += [os.path.join(libdir, j) for j in os.listdir(libdir) if j.endswith('.jar')]
        for jar in jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for entry in z.namelist():
                        if not entry.startswith('META-INF/') or entry.startswith('META-INF/services/'):
                            z.extract(entry, classes_dir)
        manifest = ET.parse(os.path.join(folder, 'AndroidManifest.xml')).getroot()
        libs.append((manifest.get('package'), folder))
    return libs


def fix_resources(folder):
    """Rewrites what aapt v1 can't read in newer AAR resources."""
    res = os.path.join(folder, 'res')
    if not os.path.isdir(res):
        return None
    for sub in os.listdir(res):
        m = re.search(r'-v(\d+)$', sub)
        if m and int(m.group(1)) >= 31:
            shutil.rmtree(os.path.join(res, sub))
    for root, _, files in os.walk(res):
        for f in files:
            if not f.endswith('.xml'):
                continue
            path = os.path.join(root, f)
            text = open(path, encoding='utf-8').read()
            new = text
            if os.path.basename(root).startswith('values'):
                new = re.sub(r'<id name=', '<item type="id" name=', new)
                new = re.sub(r'<attr format="[^"]*" (name="android:)', r'<attr \1', new)
                new = re.sub(r'(<attr name="android:[^"]*")\s+format="[^"]*"', r'\1', new)
                for name in re.findall(r'<dimen name="([^"]*)">[^<]*%</dimen>', new):
                    new = new.replace('@dimen/%s<' % name, '@fraction/%s<' % name)
                new = re.sub(r'<dimen name="([^"]*)">([^<]*%)</dimen>', r'<item name="\1" type="fraction">\2</item>', new)
            else:
                new = new.replace('"@id/', '"@+id/')
            if new != text:
                open(path, 'w', encoding='utf-8').write(new)
    return res


def merge_manifests(libs):
    ET.register_namespace('android', ANDROID)
    tree = ET.parse(os.path.join(base, 'src/main/AndroidManifest.xml'))
    root = tree.getroot()
    app = root.find('application')
    app_id = root.get('package')
    have_perm = {p.get(A + 'name') for p in root.findall('uses-permission')}
    known = {c.get(A + 'name'): c for c in app}
    for package, folder in libs:
        lib = ET.parse(os.path.join(folder, 'AndroidManifest.xml')).getroot()
        for perm in lib.findall('uses-permission'):
            name = perm.get(A + 'name').replace('${applicationId}', app_id)
            if name not in have_perm:
                have_perm.add(name)
                ET.SubElement(root, 'uses-permission', {A + 'name': name})
        lib_app = lib.find('application')
        if lib_app is None:
            continue
        for child in lib_app:
            for key, value in list(child.attrib.items()):
                child.set(key, value.replace('${applicationId}', app_id))
            name = child.get(A + 'name', '')
            if name.startswith('.'):
                name = package + name
                child.set(A + 'name', name)
            if child.tag not in ('activity', 'service', 'receiver', 'provider', 'meta-data', 'uses-library'):
                continue
            if name in known:
                mine = known[name]
                have = {m.get(A + 'name') for m in mine.findall('meta-data')}
                for meta in child.findall('meta-data'):
                    if meta.get(A + 'name') not in have:
                        mine.append(meta)
            else:
                known[name] = child
                app.append(child)
    out = os.path.join(target, 'AndroidManifest.xml')
    tree.write(out, encoding='utf-8', xml_declaration=True)
    return out


def read_symbols(path):
    symbols = {}
    for line in open(path, encoding='utf-8'):
        parts = line.split(' ', 3)
        if len(parts) == 4:
            symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def write_r(package, names, symbols, gen):
    """One R class for a package with the given (type, name) keys and the app's values."""
    by_type = {}
    for key in sorted(names):
        if key in symbols:
            by_type.setdefault(key[0], []).append((key[1],) + symbols[key])
    lines = ['package %s;' % package, '', 'public final class R {']
    for kind, entries in sorted(by_type.items()):
        lines.append('  public static final class %s {' % kind)
        for name, jtype, value in entries:
            if jtype == 'int[]':
                lines.append('    public static final int[] %s = %s;' % (name, value))
            else:
                lines.append('    public static final int %s = %s;' % (name, value))
        lines.append('  }')
    lines.append('}')
    folder = os.path.join(gen, *package.split('.'))
    os.makedirs(folder, exist_ok=True)
    open(os.path.join(folder, 'R.java'), 'w', encoding='utf-8').write('\n'.join(lines) + '\n')


def newest(*paths):
    times = [0.0]
    for path in paths:
        for root, _, files in os.walk(path):
            times += [os.path.getmtime(os.path.join(root, f)) for f in files]
        if os.path.isfile(path):
            times.append(os.path.getmtime(path))
    return max(times)


def main():
    aars = sorted(os.listdir(os.path.join(target, 'aar'))) + sorted(os.listdir(os.path.join(target, 'aar-test')))
    stamp = os.path.join(target, 'android.stamp')
    inputs = [os.path.join(base, p) for p in ('src/main/res', 'src/main/AndroidManifest.xml', 'build/android.py')]
    if os.path.exists(stamp) and open(stamp).read() == repr(aars) and newest(*inputs) < os.path.getmtime(stamp) \
            and os.path.isdir(os.path.join(target, 'classes', 'androidx')):
        return
    libs = unpack(os.path.join(target, 'aar'), os.path.join(target, 'classes'))
    unpack(os.path.join(target, 'aar-test'), os.path.join(target, 'test-classes'), os.listdir(os.path.join(target, 'aar')))
    manifest = merge_manifests(libs)
    gen = os.path.join(target, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    symbols_dir = os.path.join(target, 'symbols')
    os.makedirs(symbols_dir, exist_ok=True)
    res_package = os.path.join(target, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest, '-S', os.path.join(base, 'src/main/res')]
    for _, folder in libs:
        res = fix_resources(folder)
        if res:
            cmd += ['-S', res]
    cmd += ['-A', os.path.join(base, 'src/main/assets')] if os.path.isdir(os.path.join(base, 'src/main/assets')) else []
    cmd += ['-I', FRAMEWORK, '-J', gen, '--output-text-symbols', symbols_dir, '-F', res_package]
    subprocess.run(cmd, check=True)
    symbols = read_symbols(os.path.join(symbols_dir, 'R.txt'))
    for package, folder in libs:
        rtxt = os.path.join(folder, 'R.txt')
        if package != app_package and os.path.exists(rtxt):
            write_r(package, read_symbols(rtxt).keys(), symbols, gen)
    for package in EXTRA_R:
        write_r(package, symbols.keys(), symbols, gen)
    config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
                % (manifest, res_package, app_package))
    open(stamp, 'w').write(repr(aars))


if __name__ == '__main__':
    main()
