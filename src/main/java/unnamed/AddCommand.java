package unnamed;

/**
 * Fixed title "Add" and page size 0.
 */
public final class AddCommand extends FormItem
{
	public final int getPageSize()
	{
		return 0;
	}

	public final String getTitle()
	{
		return "Add";
	}	
}
