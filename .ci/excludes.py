#!/usr/bin/env python3
"""Recomputes the exclusion list in mod/pom.xml: the mod's files that do not compile yet against stubs/.

Run from the project's root after `mvn -q -pl stubs install`: compiles src/main/java with javac, drops every file that has an
error, and repeats until the rest compiles; then writes that list between the markers in mod/pom.xml.
Usage: .ci/excludes.py [--check]   (--check: only print what would change)
"""
import glob, os, re, subprocess, sys, tempfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC = os.path.join(ROOT, 'src/main/java')
POM = os.path.join(ROOT, 'mod/pom.xml')
JAVAC = os.path.join(os.environ.get('JAVA_HOME') or glob.glob('/usr/lib/jvm/temurin-25-jdk-*')[0], 'bin/javac')


def classpath():
    out = os.path.join(tempfile.gettempdir(), 'mineversity-cp.txt')
    subprocess.run(['mvn', '-q', '-f', os.path.join(ROOT, 'mod/pom.xml'), 'dependency:build-classpath',
                    '-Dmdep.outputFile=' + out], check=True, cwd=ROOT)
    return open(out).read().strip()


def failing(files, cp):
    with tempfile.TemporaryDirectory() as d:
        with open(os.path.join(d, 'files'), 'w') as f:
            f.write('\n'.join(files))
        r = subprocess.run([JAVAC, '-J-Xmx6g', '-encoding', 'UTF-8', '-proc:none', '--release', '21', '-nowarn',
                            '-Xmaxerrs', '1000000', '-d', os.path.join(d, 'out'), '-cp', cp, '-sourcepath', '',
                            '@' + os.path.join(d, 'files')], capture_output=True, text=True)
    return {m for m in re.findall(r'^(/\S+\.java):\d+: error:', r.stdout + r.stderr, re.M)}


def main():
    files = sorted(os.path.join(dp, f) for dp, _, fs in os.walk(SRC) for f in fs if f.endswith('.java'))
    cp = classpath()
    kept = list(files)
    while True:
        bad = failing(kept, cp)
        print(f'{len(kept)} files, {len(bad)} with errors', file=sys.stderr)
        if not bad:
            break
        kept = [f for f in kept if f not in bad]
    excluded = sorted(os.path.relpath(f, SRC) for f in set(files) - set(kept))
    pom = open(POM).read()
    block = ''.join(f'                        <exclude>{e}</exclude>\n' for e in excluded)
    new = re.sub(r'(<excludes>\n).*?(\s*</excludes>)', lambda m: m.group(1) + block.rstrip('\n') + m.group(2), pom,
                 flags=re.S)
    print(f'{len(files) - len(excluded)} of {len(files)} files compile; {len(excluded)} excluded', file=sys.stderr)
    if '--check' not in sys.argv:
        open(POM, 'w').write(new)


if __name__ == '__main__':
    main()
