/*
 * Wraps one product's parsed tree. The constructor reads flags from the profile child and makes
 * sure a provision child exists. The getters create a ProductPage, DownloadScreen and CommentPage
 * on first use and return the same instance afterwards, each parented to owner; release resets
 * those screens and clears the tree.
 */
package unnamed;

public final class ProductInfo {
	public TreeNode info = null;
	public TreeNode extraInfo = null;
	public BaseScreen owner = null;
	public boolean downloadable = false;
	public int productType = 0;
	public boolean free = false;
	public boolean hasProductId = false;
	/**
	 * "-1" means no product id; hasProductId is derived from it in the constructor, which needs a
	 * non-null productId.
	 */
	public String productId = "-1";
	public DownloadSearchPage searchPage = null;
	private ProductPage productPage = null;
	private DownloadScreen downloadScreen = null;
	private CommentPage commentPage = null;

	public ProductInfo(TreeNode root, BaseScreen owner, String productId,
			TreeNode extraInfo) {
		this.extraInfo = extraInfo;
		this.info = root;
		this.owner = owner;
		this.downloadable = false;
		this.productId = productId;
		this.hasProductId = (!productId.equals("-1"));
		TreeNode profile = root.findChild("profile");
		if (profile != null) {
			this.downloadable = (TextUtil.parseIntSafe(profile
					.getAttribute("is_downloadable")) == 1);
			this.productType = TextUtil.parseIntSafe(profile
					.getAttribute("product_type"));
			// A missing authorization or the first literal counts as free; every other value,
			// including the second literal, counts as paid.
			if ((profile.getAttribute("authorization") == null)
					|| ("授权: 免费资源".equals(profile.getAttribute("authorization"))))
				this.free = true;
			else if ("授权: 收费资源".equals(profile.getAttribute("authorization")))
				this.free = false;
			else
				this.free = false;
		}
		ensureProvisionNode();
	}

	/**
	 * Adds an empty provision child with count "0" when absent, so code reading the provision list
	 * finds a node with a count.
	 */
	private void ensureProvisionNode() {
		TreeNode provision = this.info.findChild("provision");
		if (provision == null) {
			provision = new TreeNode();
			provision.key = "provision";
			this.info.addChild(provision);
			provision.putAttribute("count", "0");
		}
	}

	public final ProductPage getProductPage() {
		if (this.productPage == null) {
			this.productPage = new ProductPage(this);
			this.productPage.parent = this.owner;
		}

		return this.productPage;
	}

	public final DownloadScreen getDownloadScreen() {
		if (this.downloadScreen == null) {
			this.downloadScreen = new DownloadScreen(this);
			this.downloadScreen.parent = this.owner;
		}

		return this.downloadScreen;
	}

	public final CommentPage getCommentPage() {
		if (this.commentPage == null) {
			this.commentPage = new CommentPage(this);
			this.commentPage.parent = this.owner;
		}

		return this.commentPage;
	}

	/**
	 * Screens already created are reset before their references are dropped; extraInfo is left as
	 * is.
	 */
	public final void release() {
		if (this.info != null)
			this.info.clear();
		this.info = null;
		this.owner = null;
		this.productId = null;
		this.searchPage = null;
		if (this.productPage != null)
			this.productPage.reset();
		if (this.downloadScreen != null)
			this.downloadScreen.reset();
		if (this.commentPage != null)
			this.commentPage.reset();
		this.productPage = null;
		this.downloadScreen = null;
		this.commentPage = null;
	}
}
