#!/bin/bash
# Remakes every resource the MIDlet reads (placeholders and sample data) from the makers beside this file.
set -e
cd "$(dirname "$0")"
for m in [a-z]*.py; do [ "$m" = common.py ] || python3 "$m"; done
