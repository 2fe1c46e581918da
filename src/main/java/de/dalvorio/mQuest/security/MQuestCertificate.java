/*
 * Holds two groups of constants with no behavior: host names in the nested Host class and
 * public-key pins in the nested Pin class, where only the combined ALL array is visible to
 * callers.
 */
package de.dalvorio.mQuest.security;

public class MQuestCertificate {

    /**
     * Each constant is a bare host name with no scheme, port or path, so the caller adds those
     * when building a URL.
     */
    public static class Host {
        public static final String STAGING = "stage.survey-host.example";
        public static final String QAQS = "qa.survey-host.example";

        public static final String QS3 = "test3.survey-host.example";
        public static final String QS4 = "test4.survey-host.example";
        public static final String QS5 = "test5.vendor-host.example";
        public static final String QS7 = "test7.survey-host.example";
        public static final String QS8 = "test8.survey-host.example";
        public static final String QS9 = "test9.survey-host.example";

        public static final String AZURE_PROD = "portal.survey-host.example";
        public static final String AZURE_STAGING = "staging.portal.survey-host.example";
    }

    // list of pins of the certificates; the public key is pinned
    public static class Pin {
        /**
         * The five pin constants are private, so Pin.ALL is the only way code outside Pin can
         * reach them.
         */
        private static final String DIGICERT_GLOBAL_ROOT_CA = "r/mIkG3eEpVdm+u/ko/cwxzOMo1bk4TyHIlByibiA5E=";
        private static final String DST_ROOT_CA_X3 = "Vjs8r4z+80wjNcr1YKepWQboSIRi63WsWXhIMN+eWys=";
        private static final String ISRG_ROOT_X1 = "C5+lpZ7tcVwmwQIMcRtPbsQtWLABXhQzejna0wHFr8M=";
        private static final String ISRG_ROOT_X2 = "diGVwiVYbubAI3RW4hB9xU8e/CH2GnkuvVFZE8zmgzI=";
        private static final String DALVORIO_CA = "bbm0/1XzNsUCZ+ONiQWOq5K7708+zeJAHjk+FlQm5Bg=";

        /**
         * ALL lists every pin in declaration order; a new pin constant is only seen by readers of
         * ALL once it is also added to this array.
         */
        public static final String[] ALL = new String[]{
                Pin.DIGICERT_GLOBAL_ROOT_CA,
                Pin.DST_ROOT_CA_X3,
                Pin.ISRG_ROOT_X1,
                Pin.ISRG_ROOT_X2,
                Pin.DALVORIO_CA
        };
    }

}
