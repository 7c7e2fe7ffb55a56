#!/usr/bin/env python3
"""Resource step of the Maven build (run by exec-maven-plugin from the project's root).

Unpacks the aars that maven-dependency-plugin copied to target/aars, rewrites their res/ where
Debian's aapt v1 cannot read it, packs the app's and the libraries' resources into
target/resources.ap_ with the libraries' R classes, puts the aars' jars into target/classes and
writes Robolectric's test_config.properties."""
import glob, os, re, shutil, subprocess, zipfile

ROOT = os.getcwd()
T = os.path.join(ROOT, "target")
AAR = os.path.join(T, "aar")
GEN = os.path.join(T, "generated-sources", "aapt")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def rewrite_values(text):
    text = re.sub(r"<id name=", '<item type="id" name=', text)
    text = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:)', r"<attr \1", text)
    text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    return text


def main():
    shutil.rmtree(AAR, ignore_errors=True)
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    libs = []
    for aar in sorted(glob.glob(os.path.join(T, "aars", "*.aar"))):
        out = os.path.join(AAR, os.path.basename(aar)[:-4])
        zipfile.ZipFile(aar).extractall(out)
        for jar in glob.glob(out + "/classes.jar") + glob.glob(out + "/libs/*.jar"):
            with zipfile.ZipFile(jar) as z:
                z.extractall(os.path.join(T, "classes"),
                             [n for n in z.namelist() if not n.startswith("META-INF/")])
        res = os.path.join(out, "res")
        if not os.path.isdir(res):
            continue
        for d in glob.glob(res + "/*-v3?"):
            shutil.rmtree(d)
        macros = {}
        for f in glob.glob(res + "/values*/*.xml"):
            for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f).read()):
                macros[name] = value
        for f in glob.glob(res + "/*/*.xml"):
            text = open(f, encoding="utf-8").read()
            if "/values" in f:
                text = rewrite_values(text)
                text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
            else:
                text = text.replace('"@id/', '"@+id/')
            text = re.sub(r"@macro/(\w+)", lambda m: macros[m.group(1)], text)
            open(f, "w", encoding="utf-8").write(text)
        manifest = open(os.path.join(out, "AndroidManifest.xml")).read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        rtxt = os.path.join(out, "R.txt")
        libs.append((res, package if os.path.exists(rtxt) and os.path.getsize(rtxt) else None))

    # android:lStar (API 31) is missing from Debian's framework-res.apk (API 29)
    extra = os.path.join(T, "extra")
    os.makedirs(extra + "/res/values", exist_ok=True)
    open(extra + "/AndroidManifest.xml", "w").write(
        '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    open(extra + "/res/values/attrs.xml", "w").write(
        '<resources>\n  <attr name="lStar" format="float"/>\n'
        '  <public type="attr" name="lStar" id="0x0101064a"/>\n</resources>\n')
    subprocess.run(["aapt", "package", "-f", "-x", "-M", extra + "/AndroidManifest.xml",
                    "-S", extra + "/res", "-F", extra + "/android-extra.apk"], check=True)

    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
           "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"]
    for res, _ in libs:
        cmd += ["-S", res]
    cmd += ["-I", FRAMEWORK, "-I", extra + "/android-extra.apk", "-J", GEN,
            "--extra-packages", ":".join(sorted({p for _, p in libs if p})),
            "-F", os.path.join(T, "resources.ap_")]
    run = subprocess.run(cmd, stderr=subprocess.PIPE, text=True)
    print("".join(l for l in run.stderr.splitlines(True) if "ResourceType W" not in l), end="")
    run.check_returncode()
    # the app keeps its own src/main/java/.../R.java
    shutil.rmtree(os.path.join(GEN, "com", "ixbezo"))

    config = os.path.join(T, "test-config", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    open(os.path.join(config, "test_config.properties"), "w").write(
        "android_merged_manifest=%s/src/main/AndroidManifest.xml\n"
        "android_resource_apk=%s/resources.ap_\n"
        "android_custom_package=com.ixbezo.whichbreast\n" % (ROOT, T))


main()
