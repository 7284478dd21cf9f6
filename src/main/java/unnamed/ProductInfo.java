package unnamed;

/**
 * The three screens are created lazily, at most once each, with owner as their parent. release
 * resets them.
 */
public final class ProductInfo {
	public TreeNode info = null;
	public TreeNode extraInfo = null;
	public BaseScreen owner = null;
	public boolean downloadable = false;
	public int productType = 0;
	public boolean free = false;
	public boolean hasProductId = false;
	public String productId = "-1";
	public DownloadSearchPage resource = null;
	private ProductPage catalog = null;
	private DownloadScreen installer = null;
	private CommentPage updater = null;

	public ProductInfo(TreeNode root, BaseScreen owner, String productId,
			TreeNode extraInfo) {
		this.extraInfo = extraInfo;
		this.info = root;
		this.owner = owner;
		this.downloadable = false;
		this.productId = productId;
		// "-1" means no product id. A null productId throws here.
		this.hasProductId = (!productId.equals("-1"));
		TreeNode profile = root.findChild("profile");
		if (profile != null) {
			this.downloadable = (TextUtil.parseIntSafe(profile
					.getAttribute("is_downloadable")) == 1);
			this.productType = TextUtil.parseIntSafe(profile
					.getAttribute("product_type"));
			// free is true only when authorization is missing or equals the first text. Any other
			// value gives false. Without a profile node, free, downloadable and productType keep
			// their defaults.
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
	 * Guarantees a provision child, so info.findChild("provision") always finds one after
	 * construction. A new child starts with count "0".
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

	public final ProductPage getCatalog() {
		if (this.catalog == null) {
			this.catalog = new ProductPage(this);
			this.catalog.parent = this.owner;
		}

		return this.catalog;
	}

	public final DownloadScreen getInstaller() {
		if (this.installer == null) {
			this.installer = new DownloadScreen(this);
			this.installer.parent = this.owner;
		}

		return this.installer;
	}

	public final CommentPage getUpdater() {
		if (this.updater == null) {
			this.updater = new CommentPage(this);
			this.updater.parent = this.owner;
		}

		return this.updater;
	}

	/**
	 * Clears the tree and resets whichever screens were created. info is null afterwards, so this
	 * object must not be used again.
	 */
	public final void release() {
		if (this.info != null)
			this.info.clear();
		this.info = null;
		this.owner = null;
		this.productId = null;
		this.resource = null;
		if (this.catalog != null)
			this.catalog.reset();
		if (this.installer != null)
			this.installer.reset();
		if (this.updater != null)
			this.updater.reset();
		this.catalog = null;
		this.installer = null;
		this.updater = null;
	}
}
