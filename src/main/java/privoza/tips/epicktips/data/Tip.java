/*
 * Wraps one tip as several nested groups of data, each a small inner class with public fields,
 * mostly strings. icon turns the sport group's icon key into a drawable resource id through a
 * fixed lookup table, returning 0 when nothing matches. isOk accepts every instance, so the list
 * and view replies reject only null tips.
 */
package privoza.tips.epicktips.data;

import com.google.common.collect.ImmutableMap;

import privoza.tips.epicktips.R;

import java.util.Map;

public class Tip {
	/**
	 * Fixed lookup from the sport's icon key to its drawable; keys are lower case with hyphens, so
	 * "ice-hockey" maps to ic_ice_hockey while "Ice Hockey" finds nothing. Being static and
	 * immutable, one table serves every Tip.
	 */
	private final static Map<String, Integer> sportIconsDrawables = ImmutableMap.<String, Integer>builder()
			.put("american-football", R.drawable.ic_american_football).put("baseball", R.drawable.ic_baseball)
			.put("basketball", R.drawable.ic_basketball).put("billar", R.drawable.ic_billar)
			.put("boxing", R.drawable.ic_boxing).put("cycling", R.drawable.ic_cycling).put("dart", R.drawable.ic_dart)
			.put("esports", R.drawable.ic_esports).put("football", R.drawable.ic_football)
			.put("futsal", R.drawable.ic_futsal).put("golf", R.drawable.ic_golf).put("handball", R.drawable.ic_handball)
			.put("horse", R.drawable.ic_horse).put("ice-hockey", R.drawable.ic_ice_hockey).put("motor", R.drawable.ic_motor)
			.put("rugby", R.drawable.ic_rugby).put("snooker", R.drawable.ic_snooker).put("tennis", R.drawable.ic_tennis)
			.put("volleyball", R.drawable.ic_volleyball)
			.build();

	public TipData Tip;
	public SportData Sport;
	public ImageData Image;
	public CountryData Country;
	public BookyData Booky;
	public RetoData Reto;
	public ParentData Parent;
	public UserData User;

	public boolean isOk() {
		return true;
	}

	public int icon() {
		// 0 is the no-icon result when Sport, its icon or a matching key is missing; for example
		// an icon of "chess" has no entry and yields 0.
		int drawableId = 0;

		// Checking containsKey first keeps get from returning null, which would fail when unboxed
		// into the int.
		if (this.Sport != null && this.Sport.icon != null && sportIconsDrawables.containsKey(this.Sport.icon)) {
			drawableId = sportIconsDrawables.get(this.Sport.icon);
		}

		return drawableId;
	}

	public class TipData {
		public String id;
		public String event;
		public String pick;
		public String stake;
		public String cuota;
		public String competition;
		public String text;
		public String visits;
		public String fecha;
		public String created;
		public Integer following = 0;

	}

	public class SportData {
		public String icon;
		public String sport;

	}

	public class ImageData {
		public String path;

	}

	public class CountryData {

	}

	public class BookyData {
		public String name;
		public String url;

	}

	public class RetoData {

	}

	public class ParentData {

	}

	public class UserData {
		public String username;

	}
}
