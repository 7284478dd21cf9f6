/*
 * Holds counters for one update run: expected and actual updates, adds, replaces and deletes, and
 * errors of each kind. describe turns them into a multi-line text report headed by the given
 * title.
 */
package unnamed;

public final class UpdateStats
{
  public int expectedUpdates = 0;
  public int addedCount = 0;
  public int replacedCount = 0;
  public int deletedCount = 0;
  public int actualUpdates = 0;
  public int errorAdded = 0;
  public int errorReplaced = 0;
  public int errorDeleted = 0;

  public String describe(String title)
  {
    StringBuffer sb = new StringBuffer();
    sb.append("===").append(title).append("===\n");
    sb.append(" 应该更新: ").append(this.expectedUpdates).append("\n");
    sb.append(" 实际更新: ").append(this.actualUpdates).append("\n");
    sb.append(" 其中");
    sb.append(" [A]: ").append(this.addedCount);
    sb.append(" [R]: ").append(this.replacedCount);
    sb.append(" [D]: ").append(this.deletedCount).append(" \n");

    // The error line appears only when at least one error counter is above zero.
    if ((this.errorReplaced > 0) || (this.errorDeleted > 0) || (this.errorAdded > 0))
    {
      sb.append(" 问题");
      sb.append(" [A]: ").append(this.errorAdded);
      sb.append(" [R]: ").append(this.errorReplaced);
      sb.append(" [D]: ").append(this.errorDeleted).append("\n");
    }

    return sb.toString();
  }
}
