/*
 * Holds one tip reply; valid when status is not "ko" and the tip is present and passes its own
 * check.
 */
package privoza.tips.epicktips.api.response;

import privoza.tips.epicktips.data.Tip;

public class TipView implements Response {
	public String status;
	public Tip tip;

	@Override
	public boolean isOk() {
		return !"ko".equals(status) && tip != null && tip.isOk();
	}
}
