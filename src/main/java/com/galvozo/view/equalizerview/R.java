package com.galvozo.view.equalizerview;

public final class R {
	private R() {}
	
	public static final class attr {
		public static final int bands=0x7f03003b;
		public static final int connector=0x7f03009e;
		public static final int connectorShadow=0x7f03009f;
		public static final int gridLine=0x7f0300fe;
		public static final int nameBackgroundColor=0x7f030185;
		public static final int nameTextColor=0x7f030186;
		public static final int progressDrawable=0x7f0301a3;
		public static final int thumb=0x7f030244;
		
		private attr() {}
	}
	
	public static final class color {
		public static final int band_connector=0x7f050021;
		public static final int band_connector_shadow=0x7f050022;
		public static final int band_grid_line=0x7f050023;
		public static final int band_name_background=0x7f050024;
		public static final int band_name_text=0x7f050025;
		public static final int seekbar_progress=0x7f05008d;
		public static final int seekbar_thumb=0x7f05008e;
		
		private color() {}
	}
	
	public static final class drawable {
		public static final int seekbar_progress=0x7f07008c;
		public static final int seekbar_style=0x7f07008d;
		public static final int seekbar_thumb=0x7f07008e;
		
		private drawable() {}
	}
	
	public static final class id {
		public static final int progressshape=0x7f0800be;
		
		private id() {}
	}
	
	public static final class styleable {
		public static final int EqualizerView_bands=0;
		public static final int EqualizerView_connector=1;
		public static final int EqualizerView_connectorShadow=2;
		public static final int EqualizerView_gridLine=3;
		public static final int EqualizerView_nameBackgroundColor=4;
		public static final int EqualizerView_nameTextColor=5;
		public static final int EqualizerView_progressDrawable=6;
		public static final int EqualizerView_thumb=7;
		
		public static final int[] EqualizerView=new int[]{R.attr.bands,R.attr.connector,R.attr.connectorShadow,R.attr.gridLine,
				R.attr.nameBackgroundColor,R.attr.nameTextColor,R.attr.progressDrawable,R.attr.thumb};
		
		private styleable() {}
	}
}
