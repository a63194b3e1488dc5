package com.dravora.nshipeilibrary;

public final class R {
    public static final class xml {
        public static final int my_provider_paths = 2131099648;
    }
    public static final class string {
		public static final int app_name=2131230816;
    }
}
