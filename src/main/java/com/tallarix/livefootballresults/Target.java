/*
 * Fixes the build target that the adapters and fragments branch on.
 */
package com.tallarix.livefootballresults;

public class Target {
    public static final Targets target = Targets.MEXICO;
}
