/*
 * Common contract for reply objects: isOk tells whether a reply is usable.
 */
package privoza.tips.epicktips.api.response;

public interface Response {
	boolean isOk();
}
