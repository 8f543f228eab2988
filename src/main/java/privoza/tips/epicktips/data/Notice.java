/*
 * Wraps a notice whose values sit in the nested Notice object as strings; isOk accepts every
 * instance, so list and view checks reject only null notices.
 */
package privoza.tips.epicktips.data;

public class Notice {
	private final static String TAG = Notice.class.getSimpleName();
	public NoticeObject Notice;

	public boolean isOk() {
		return true;
	}

	public class NoticeObject {
		public String id;
		public String user_id;
		public String username;
		public String message;
		public String readed;
		public String created;
		public String updated;

	}
}
