#!/usr/bin/env python3
"""Links the app's resources with the AARs' own and puts the AARs' classes on the class path.

Maven runs it (exec-maven-plugin, generate-sources) after maven-dependency-plugin has copied every
AAR to target/aars:  resources.py AAPT FRAMEWORK_RES_APK
- each AAR is unpacked; its classes.jar (and libs/*.jar) go into target/classes, where the
  compilers and the tests find them;
- the AARs' resources get the plain rewrites that Debian's aapt (version 1, API 29 framework) needs;
- aapt writes the resource package and the R.java of every library package; the app keeps its
  own src/main/java/com/almetec/app/R.java, whose ids res/values/public.xml fixes;
- Robolectric finds the manifest and the resource package through test_config.properties.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

AAPT, FRAMEWORK = sys.argv[1], sys.argv[2]
ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
CLASSES = os.path.join(TARGET, "classes")
WORK = os.path.join(TARGET, "aapt")
GEN = os.path.join(TARGET, "generated-sources", "aapt")
MANIFEST = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
APP_RES = os.path.join(ROOT, "src", "main", "res")
RES_APK = os.path.join(WORK, "resources.ap_")

MACRO = re.compile(r'\s*<macro name="([^"]+)">([^<]*)</macro>')
ATTR_TAG = re.compile(r'<attr\b[^>]*>')
VERSION = re.compile(r'-v(\d+)(-|$)')


def unpack(aar):
    """Unzips one AAR; returns its folder and its manifest package."""
    out = os.path.join(WORK, "aar", os.path.basename(aar)[:-4])
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                # META-INF keeps each Kotlin library's .kotlin_module (its top-level functions).
                z.extractall(CLASSES, [n for n in z.namelist() if n != "META-INF/MANIFEST.MF"])
    with open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8") as f:
        package = re.search(r'package="([^"]+)"', f.read()).group(1)
    return out, package


def drop_android_attr_format(m):
    tag = m.group(0)
    if 'name="android:lStar"' in tag:
        # An API 31 attribute: an app attribute of the same field name in R (ColorStateListItem).
        return '<attr name="android_lStar" format="float"/>'
    if 'name="android:' in tag:
        return re.sub(r'\s+format="[^"]*"', "", tag)
    return tag


def rewrite(text, folder, macros):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = MACRO.sub("", text)
    text = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], text)
    text = ATTR_TAG.sub(drop_android_attr_format, text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    if folder.startswith("layout"):
        text = text.replace('"@id/', '"@+id/')
    return text


def copy_res(src, dest):
    """Copies an AAR's res/ with the rewrites; folders for API 30 and above are left out."""
    macros = {}
    for path in glob.glob(os.path.join(src, "values*", "*.xml")):
        with open(path, encoding="utf-8") as f:
            macros.update(MACRO.findall(f.read()))
    for folder in os.listdir(src):
        v = VERSION.search(folder)
        if v and int(v.group(1)) >= 30:
            continue
        os.makedirs(os.path.join(dest, folder))
        for name in os.listdir(os.path.join(src, folder)):
            s, d = os.path.join(src, folder, name), os.path.join(dest, folder, name)
            if name.endswith(".xml"):
                with open(s, encoding="utf-8") as f:
                    text = rewrite(f.read(), folder, macros)
                with open(d, "w", encoding="utf-8") as f:
                    f.write(text)
            else:
                shutil.copyfile(s, d)


def main():
    shutil.rmtree(WORK, ignore_errors=True)
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(CLASSES, exist_ok=True)
    os.makedirs(GEN)
    res_dirs, packages = [APP_RES], []
    for aar in sorted(glob.glob(os.path.join(TARGET, "aars", "*.aar"))):
        out, package = unpack(aar)
        res = os.path.join(out, "res")
        if os.path.isdir(res) and os.listdir(res):
            dest = os.path.join(WORK, "res", os.path.basename(out))
            copy_res(res, dest)
            res_dirs.append(dest)
            packages.append(package)
    cmd = [AAPT, "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST, "-I", FRAMEWORK,
           "-J", GEN, "-F", RES_APK, "--extra-packages", ":".join(packages)]
    for d in res_dirs:
        cmd += ["-S", d]
    subprocess.run(cmd, check=True)
    # The app's own R.java (with the same ids) is the one compiled.
    os.remove(os.path.join(GEN, "com", "almetec", "app", "R.java"))
    config = os.path.join(CLASSES, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
                % (MANIFEST, RES_APK, "com.almetec.app"))


main()
