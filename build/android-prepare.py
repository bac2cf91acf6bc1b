#!/usr/bin/env python3
"""Run by the pom at generate-sources: AAR classes onto the class paths, aapt resources, Robolectric config."""
import glob, io, os, re, shutil, subprocess, zipfile

APP, T = "com.syvodex.appstore", "target"
FW = "/usr/share/android-framework-res/framework-res.apk"
main = {os.path.basename(p): p for p in glob.glob(T + "/aar/main/*.aar")}
test = {os.path.basename(p): p for p in glob.glob(T + "/aar/test/*.aar")}
fw_attrs = set(re.findall(r"android:attr/(\w+)", subprocess.run(["aapt", "dump", "resources", FW], capture_output=True, text=True).stdout))
res_dirs, pkgs, test_app = [], [], ""
for name, path in sorted(test.items()):
    z = zipfile.ZipFile(path)
    for e in z.namelist():
        if e == "classes.jar" or re.fullmatch(r"libs/[^/]+\.jar", e):
            zipfile.ZipFile(io.BytesIO(z.read(e))).extractall(T + ("/classes" if name in main else "/test-classes"))
    manifest = z.read("AndroidManifest.xml").decode()
    pkgs.append(re.search(r'package="([^"]+)"', manifest).group(1))
    if name not in main:
        m = re.search(r"<application[^>]*?>(.*)</application>", manifest, re.S)
        test_app += m.group(1) if m else ""
    entries = [e for e in z.namelist() if e.startswith("res/") and not e.endswith("/")]
    if not entries:
        continue
    out = f"{T}/aar-res/{name[:-4]}"
    shutil.rmtree(out, ignore_errors=True)
    for e in entries:
        data = z.read(e)
        if e.endswith(".xml"):
            s = re.sub(r"<id name=", '<item type="id" name=', data.decode())
            s = re.sub(r'<(attr|item) name="android:(\w+)"[^>]*?(/>|>[^<]*</\1>)', lambda m: "" if m.group(2) not in fw_attrs else m.group(0), s)
            data = s.encode()
        os.makedirs(os.path.dirname(f"{out}/{e}"), exist_ok=True)
        open(f"{out}/{e}", "wb").write(data)
    res_dirs += ["-S", f"{out}/res"]
gen = T + "/generated-sources/r"
manifest = open("src/main/AndroidManifest.xml").read().replace("</application>", test_app.replace("${applicationId}", APP) + "</application>")
open(T + "/AndroidManifest.xml", "w").write(manifest)
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
subprocess.run(["aapt", "package", "-f", "--auto-add-overlay", "-M", T + "/AndroidManifest.xml", "-I", FW, "-S", "src/main/res", *res_dirs,
                "--extra-packages", ":".join(sorted(set(pkgs) - {APP})), "-m", "-J", gen, "-F", T + "/resources.ap_"], check=True)
os.remove(f"{gen}/{APP.replace('.', '/')}/R.java")
os.makedirs(T + "/test-classes/com/android/tools", exist_ok=True)
with open(T + "/test-classes/com/android/tools/test_config.properties", "w") as f:
    f.write(f"android_merged_manifest={os.path.abspath(T)}/AndroidManifest.xml\nandroid_resource_apk={os.path.abspath(T)}/resources.ap_\n"
            f"android_custom_package={APP}\n")
