/*
 * Holds one mutable StyleEntry reference in its public token field.
 */
package unnamed;

public final class TokenHolder {
	public StyleEntry token;
}
