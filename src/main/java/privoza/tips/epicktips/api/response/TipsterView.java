/*
 * Holds one tipster reply; valid when status is not "ko" and the tipster is present and passes its
 * own check.
 */
package privoza.tips.epicktips.api.response;

import privoza.tips.epicktips.data.Tipster;

public class TipsterView implements Response {
	public String status;
	public Tipster tipster;

	@Override
	public boolean isOk() {
		return !"ko".equals(status) && tipster != null && tipster.isOk();
	}
}
