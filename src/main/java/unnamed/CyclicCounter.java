/*
 * Hands out 1, 2, … up to max, then wraps back to 1; reset makes the next call return 1 again.
 */
package unnamed;

public final class CyclicCounter
{
  private int value = 0;
  private int max = 2147483647;

  public final int next()
  {
    if (this.max == this.value) this.value = 0;
    this.value += 1;
    return this.value;
  }

  public final void reset() {
    this.value = 0;
  }
}
