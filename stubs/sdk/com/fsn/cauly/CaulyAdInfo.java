// Stand-in for the Cauly SDK (not available here): ad settings, ignored.
package com.fsn.cauly;

public class CaulyAdInfo {
}
