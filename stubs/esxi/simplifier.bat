#!/bin/sh
# Stand-in for simplifier.bat, which vmware.any.ESXiV1 runs from scripts/vmware.any.ESXiV1/ to get
# the short (8.3) form of the client directory. Paths have no short form here: it prints the path.
echo "$1"
