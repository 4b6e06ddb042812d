/*
 * Reports a fixed platform target name to callers through one static method.
 */
package architectury_inject_cobblemon_randomizer_common_fec4eb19dc454001b746d0bd37d4ef41_ead356320c034dcd7ae272a7fdabab3ccf92edaf05a1c6e5e1744ddc8fbccd85cobblemon_randomizercommon259devjar;

public final class PlatformMethods {
    /**
     * Takes no input and reads no state, so every call returns "neoforge".
     */
    public static String getCurrentTarget() {
        return "neoforge";
    }
}
