#!/usr/bin/env bash
# Fails when the R that aapt made under folder $1 gives a resource a number that R.java ($2)
# doesn't give it.
set -euo pipefail
gen=$(find "$1" -name R.java | head -n 1)
[ -n "$gen" ] || { echo "aapt made no R.java under $1"; exit 1; }
fields() {
  awk '/static final class/ {c = $5} /static final int / {split($5, a, "[=;]"); print c "." a[1] " " a[2]}' "$1" | sort
}
diff=$(comm -23 <(fields "$gen") <(fields "$2"))
if [ -n "$diff" ]; then
  echo "R.java lacks these resources, or numbers them otherwise (pin them in res/values/public.xml):"
  echo "$diff"
  exit 1
fi
