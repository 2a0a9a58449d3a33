#!/usr/bin/env python3
"""Runs in Maven's generate-sources phase (see pom.xml).

1. Unpacks each AAR that Maven resolved (target/aars-*.txt): its classes.jar and libs/*.jar go into
   target/classes (test AARs into target/test-classes), since Maven puts no AAR on a class path.
2. Compiles each AAR's resources and src/main/res with Debian's aapt2 and links them against the
   framework's resources, writing atradio.app.R and every library's R into target/generated-sources/r.
3. Copies src/main/java into target/generated-sources/app, less the files that excluded.txt names.
4. Writes Robolectric's test_config.properties, so that tests load the linked resources.
"""
import hashlib
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, "target")
AAPT2 = os.environ.get("AAPT2", "/usr/lib/android-sdk/build-tools/debian/aapt2")
FRAMEWORK = os.environ.get("ANDROID_JAR", "/usr/share/android-framework-res/framework-res.apk")
MANIFEST = os.path.join(BASE, "src/main/AndroidManifest.xml")
# Resource ids that the code holds as numbers (app/actions2/ThemeAttrs.java) are pinned here.
STABLE_IDS = os.path.join(BASE, "src/main/res-stable-ids.txt")
APP_PACKAGE = "atradio.app"


def read_list(name):
    path = os.path.join(TARGET, name)
    if not os.path.exists(path):
        return []
    return [p for p in open(path).read().strip().split(os.pathsep) if p]


def unpack(aar, dest_dir, classes_dir):
    """Unzips one AAR and extracts its jars into classes_dir."""
    name = os.path.basename(aar)[:-4]
    out = os.path.join(dest_dir, name)
    if not os.path.isdir(out):
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
    jars = [os.path.join(out, "classes.jar")]
    libs = os.path.join(out, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for info in z.infolist():
                    # Kotlin finds a library's top-level functions through its META-INF/*.kotlin_module.
                    if (info.filename.startswith("META-INF/") and not info.filename.startswith("META-INF/services/")
                            and not info.filename.endswith(".kotlin_module")):
                        continue
                    z.extract(info, classes_dir)
    return out


def package_of(aar_dir):
    text = open(os.path.join(aar_dir, "AndroidManifest.xml"), encoding="utf-8").read()
    return re.search(r'package="([^"]+)"', text).group(1)


LSTAR = [re.compile(r'\s*<attr name="android:lStar"\s*/>'),
         re.compile(r'\s*<item name="android:lStar">[^<]*</item>'),
         re.compile(r'\s+android:lStar="[^"]*"')]


LSTAR_ID = 0x0101055e  # android:lStar (API 31)
STYLEABLE_CSL = re.compile(r"public static final int\[\] ColorStateListItem=\{([^}]*)\};")


def restore_lstar_index(r_java):
    """Puts android:lStar back into R.styleable.ColorStateListItem of one generated R.java.

    The API 29 framework lacks android:lStar, so it is stripped before linking, but androidx.core
    reads R.styleable.ColorStateListItem_android_lStar (NoSuchFieldError without it). The attr id
    is inserted in id order and the indexes after it are moved up by one; a framework without the
    attr simply reports no value for it.
    """
    text = open(r_java, encoding="utf-8").read()
    m = STYLEABLE_CSL.search(text)
    if not m or "ColorStateListItem_android_lStar" in text:
        return
    ids = [int(v, 16) for v in re.findall(r"0x[0-9a-fA-F]+", m.group(1))]
    pos = sum(1 for v in ids if v < LSTAR_ID)
    ids.insert(pos, LSTAR_ID)
    body = "\n      " + ", ".join("0x%08x" % v for v in ids) + "\n    "
    text = text[:m.start(1)] + body + text[m.end(1):]

    def shift(f):
        index = int(f.group(2))
        return "%s%d;" % (f.group(1), index + 1 if index >= pos else index)
    text = re.sub(r"(public static final int ColorStateListItem_\w+=)(\d+);", shift, text)
    text = text.replace("public static final int[] ColorStateListItem={",
                        "public static final int ColorStateListItem_android_lStar=%d;\n"
                        "    public static final int[] ColorStateListItem={" % pos, 1)
    open(r_java, "w", encoding="utf-8").write(text)


MACRO = re.compile(r'\s*<macro name="([^"]+)">([^<]*)</macro>')


def compile_res(res_dir, out_zip, work):
    """aapt2 compile of one res folder, made readable for Debian's aapt2 and the API 29 framework."""
    copy = os.path.join(work, "res")
    shutil.rmtree(copy, ignore_errors=True)
    shutil.copytree(res_dir, copy)
    # Folders for API 30 and up name framework resources that the API 29 framework-res.apk lacks.
    for d in os.listdir(copy):
        m = re.search(r"-v(\d+)", d)
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(os.path.join(copy, d))
    # <macro> resources (aapt2 4.1+) are unknown to Debian's aapt2: expand each @macro/name in place.
    macros = {}
    for root, _, files in os.walk(copy):
        for f in files:
            if f.endswith(".xml") and os.path.basename(root).startswith("values"):
                for m in MACRO.finditer(open(os.path.join(root, f), encoding="utf-8").read()):
                    macros[m.group(1)] = m.group(2).strip()
    for root, _, files in os.walk(copy):
        for f in files:
            if f.endswith(".xml"):
                p = os.path.join(root, f)
                text = open(p, encoding="utf-8").read()
                new = text
                for pattern in LSTAR:
                    new = pattern.sub("", new)
                if macros:
                    new = MACRO.sub("", new)
                    new = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros[m.group(1)], new)
                if new != text:
                    open(p, "w", encoding="utf-8").write(new)
    subprocess.run([AAPT2, "compile", "--dir", copy, "-o", out_zip], check=True)
    shutil.rmtree(copy)


def main():
    main_aars = read_list("aars-main.txt")
    test_aars = read_list("aars-test.txt")
    stamp_path = os.path.join(TARGET, "aars.stamp")
    stamp = hashlib.sha1("\n".join(["v2"] + main_aars + ["--"] + test_aars).encode()).hexdigest()
    aar_root = os.path.join(TARGET, "aars")
    res_root = os.path.join(TARGET, "res")
    classes = os.path.join(TARGET, "classes")
    test_classes = os.path.join(TARGET, "test-classes")
    fresh = not os.path.exists(stamp_path) or open(stamp_path).read() != stamp
    if fresh:
        for d in (aar_root, res_root, classes, test_classes):
            shutil.rmtree(d, ignore_errors=True)
    for d in (aar_root, res_root, classes, test_classes):
        os.makedirs(d, exist_ok=True)

    lib_dirs = [unpack(a, aar_root, classes) if fresh else os.path.join(aar_root, os.path.basename(a)[:-4])
                for a in main_aars]
    if fresh:
        for a in test_aars:
            unpack(a, aar_root, test_classes)

    # Resources: every library first, the app last.
    zips, packages = [], []
    for d in lib_dirs:
        res = os.path.join(d, "res")
        packages.append(package_of(d))
        if not os.path.isdir(res) or not os.listdir(res):
            continue
        z = os.path.join(res_root, os.path.basename(d) + ".zip")
        if fresh or not os.path.exists(z):
            compile_res(res, z, res_root)
        zips.append(z)
    app_zip = os.path.join(res_root, "app.zip")
    if os.path.exists(app_zip):
        os.remove(app_zip)
    app_res = os.path.join(BASE, "src/main/res")
    compile_res(app_res, app_zip, res_root)
    zips.append(app_zip)

    gen = os.path.join(TARGET, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(TARGET, "resources.ap_")
    extra = sorted(set(p for p in packages if p != APP_PACKAGE))
    cmd = [AAPT2, "link", "-o", apk, "-I", FRAMEWORK, "--manifest", MANIFEST, "--auto-add-overlay",
           "--java", gen, "--extra-packages", ":".join(extra), "--min-sdk-version", "21",
           "--target-sdk-version", "34", "--no-version-vectors"]
    if os.path.exists(STABLE_IDS):
        cmd += ["--stable-ids", STABLE_IDS]
    for z in zips:
        cmd += ["-R", z]
    subprocess.run(cmd, check=True)
    for root, _, files in os.walk(gen):
        if "R.java" in files:
            restore_lstar_index(os.path.join(root, "R.java"))

    # Sources, less the excluded ones.
    excluded = set()
    # EXCLUDED=<file> tries the build with another list (e.g. an empty one, to see every error).
    for line in open(os.environ.get("EXCLUDED", os.path.join(BASE, "excluded.txt")), encoding="utf-8"):
        line = line.strip()
        if line and not line.startswith("#"):
            excluded.add(line.split(":", 1)[0].strip())
    src = os.path.join(BASE, "src/main/java")
    out = os.path.join(TARGET, "generated-sources", "app")
    shutil.rmtree(out, ignore_errors=True)
    for root, _, files in os.walk(src):
        for f in files:
            p = os.path.join(root, f)
            rel = os.path.relpath(p, BASE)
            if rel in excluded:
                continue
            dest = os.path.join(out, os.path.relpath(p, src))
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            shutil.copy2(p, dest)

    # Robolectric's view of the linked app.
    cfg = os.path.join(test_classes, "com/android/tools")
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % MANIFEST)
        f.write("android_resource_apk=%s\n" % apk)
        f.write("android_custom_package=%s\n" % APP_PACKAGE)
        assets = os.path.join(BASE, "src/main/assets")
        if os.path.isdir(assets):
            f.write("android_merged_assets=%s\n" % assets)
    open(stamp_path, "w").write(stamp)


if __name__ == "__main__":
    sys.exit(main())
