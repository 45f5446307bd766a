#!/usr/bin/env bash
# Recomputes the pom's exclusion list (excluded.sources): from an empty list, each compile round leaves out the files
# that fail, until the rest compiles; then writes the list into pom.xml and prunes the manifest to the components in
# the build (build/manifest.py). Run from the project's root after adding or mending classes.
set -u
ex=target/excl.txt; mkdir -p target; : > $ex
for i in $(seq 1 60); do
  mvn -B -q -o compile -Dexcluded.sources="$(cat $ex)" > target/exclusions.log 2>&1
  rc=$?
  cp target/exclusions.log target/exclusions-$i.log
  n0=$(wc -l < $ex)
  grep -oE 'target/staged/java/[^:]+\.(kt|java)' target/exclusions.log | sed 's#target/staged/java/##' | sort -u | cat $ex - | sort -u > target/excl2.txt
  mv target/excl2.txt $ex
  echo "round $i: $n0 -> $(wc -l < $ex) left out"
  [ $rc = 0 ] && break
  if [ "$n0" = "$(wc -l < $ex)" ]; then echo "errors outside src/main/java:"; grep ERROR target/exclusions.log | head -40; exit 1; fi
done
python3 - "$ex" <<'PY'
import re,sys
items=[l.strip() for l in open(sys.argv[1]) if l.strip()]
p=open('pom.xml').read()
p=re.sub(r'<excluded.sources>.*?</excluded.sources>','<excluded.sources>\n'+''.join('      '+e+'\n' for e in items)+'    </excluded.sources>',p,flags=re.S)
open('pom.xml','w').write(p)
PY
python3 build/manifest.py
