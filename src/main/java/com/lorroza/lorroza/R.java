package com.lorroza.lorroza;

public final class R {
	private R() {}

	public static final class drawable {
		private drawable() {}

		public static int ic_launcher_foreground = 0x7F0800D1;
		public static int launch_background = 0x7F080164;
		public static int banner = 0x7F08004F;
	}

	public static final class mipmap {
		private mipmap() {}

		public static int ic_launcher = 0x7F0D0000;
	}

	public static final class color {
		private color() {}

		public static int ic_launcher_background = 0x7F060059;
	}

	public static final class style {
		private style() {}

		public static int LaunchTheme = 0x7F0F00A6;
		public static int NormalTheme = 0x7F0F00A7;
		public static int CastDialogTheme = 0x7F0F0143;
	}

	public static final class xml {
		private xml() {}

		public static int vp_file_paths = 0x7F110001;
	}
}
