/*
 * Holds a resources reply whose data carries countries, sports and bookies as strings; valid when
 * status is not "ko" and data is present.
 */
package privoza.tips.epicktips.api.response;

public class Resources implements Response {
	public String status;
	public Data data;

	@Override
	public boolean isOk() {
		return !"ko".equals(status) && data != null;
	}

	public class Data {
		public String countries;
		public String sports;
		public String bookies;
	}
}
