package gable.sto.adacore;

public final class R {
    private R() {}

    public static final class raw {
        private raw() {}

        public static int auth_config_multiple_account = 2131755008;

        public static int auth_config_single_account = 2131755009;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131820585;
    }
}
