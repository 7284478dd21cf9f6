/*
 * Drives a SyncML 1.1 contact session. startSync builds the first outgoing message: a header with
 * basic credentials, an Alert for "./card", and device info when the stored sync data is empty.
 * Each later server message goes through handleResponse, which builds the next reply in
 * outResponse; callers read that reply through takeResponse. A reply is assembled in stages:
 * processIncoming reads the server's statuses and alerts, startReply adds a header with a SyncHdr
 * status, processSyncCommands queues status replies in pendingCommands, and those are then
 * appended with fresh command ids. ContactSync supplies outgoing batches and receives per-item
 * results, and the abort flag is checked between the stages.
 */
package unnamed;

import java.util.Vector;

// 同步引擎：管理完整的同步会话，构建同步命令、处理服务器响应，并驱动多轮同步。
public final class SyncEngine {

    public String serverUrl = null;

    /**
     * This counter supplies command ids within one message and is reset before each message is
     * built.
     */
    private CyclicCounter cmdIds = null;

    /**
     * This counter supplies message ids: each header takes one, and only startSync resets it.
     */
    private CyclicCounter msgIds = null;

    /**
     * Holds the server message being answered; it is disposed before the next one is taken or when
     * takeResponse is called.
     */
    private SyncMLDocument inResponse = null;

    /**
     * Holds the message being built for the server. takeResponse hands it out, and the next
     * handleResponse disposes it.
     */
    private SyncMLDocument outResponse = null;

    /**
     * Holds the last SyncHdr status, or the code passed to setStatus. Only 200 and 212 count as
     * success.
     */
    private int statusCode = 200;

    /**
     * 0 stops the session and startSync sets 1. In handleResponse, 1 becomes 2, a received Sync
     * sets 3, exhausted local batches set 4, and state 4 with a selected response and nothing
     * pending becomes 5.
     */
    private int syncState = 0;

    private ContactSync itemHandler = null;

    public int sessionId = 1;

    /**
     * Status and result replies are queued here while a server message is read, then numbered and
     * moved into outResponse at the end of handleResponse.
     */
    private Vector pendingCommands = null;

    public SyncTask context;

    /**
     * Caches the encoded "account:password" token. startSync clears it, and so does a 401 or 407
     * header status, so the credentials are read again.
     */
    private String cachedAuth = null;

    /**
     * abort sets this flag and nothing clears it, so every later handleResponse returns at once.
     */
    private boolean aborted = false;

    public SyncEngine(SyncTask context) {
        this.context = context;
        cmdIds = new CyclicCounter();
        outResponse = null;
        inResponse = null;
        msgIds = new CyclicCounter();
        serverUrl = "http://sync.example/sync";
        itemHandler = new ContactSync(this.context);
        cachedAuth = null;
    }

    private void releaseResponses() {
        if(inResponse != null) {
            inResponse.dispose();
            inResponse = null;
        }
        if(outResponse != null) {
            outResponse.dispose();
        }
        outResponse = null;
        if(pendingCommands != null) {
            pendingCommands.removeAllElements();
        }
    }

    /**
     * The outgoing message is returned but not detached, so it stays owned by the engine and is
     * disposed on the next handleResponse.
     */
    public final SyncMLDocument takeResponse() {
        if(inResponse != null) {
            inResponse.dispose();
            inResponse = null;
        }
        return outResponse;
    }

    /**
     * A stopped session reports 512 when the stored status is 200 or 212, and otherwise the stored
     * status itself. For example, after abort with statusCode 200 this returns 512. While running
     * it returns 200.
     */
    public final int getResponseCode() {
        if(syncState == 0) {
            if(statusCode == 212 || statusCode == 200) {
                return 512;
            }
            return statusCode;
        }
        return 200;
    }

    public final boolean isDone() {
        if(syncState == 5 || syncState == 0) {
            return true;
        }
        return false;
    }

    /**
     * Any explicit status also stops the session, so handleResponse returns early once it sees
     * state 0.
     */
    public final void setStatus(int status) {
        syncState = 0;
        statusCode = status;
    }

    private void addCommand(Paginated cmd) {
        if(pendingCommands == null) {
            pendingCommands = new Vector();
        }
        pendingCommands.addElement(cmd);
    }

    /**
     * Starting over resets both counters, so the first message takes the first ids. Clearing the
     * cached token makes the credentials be read again. The Alert carries context.status as its
     * code, with the last anchor and the device id in its meta.
     */
    public final void startSync() {
        syncState = 1;
        cachedAuth = null;

        itemHandler.reset();

        inResponse = null;

        cmdIds.reset();
        msgIds.reset();
        outResponse = new SyncMLDocument();

        // Only the first message carries credentials; replies use buildSyncHeader(false).
        outResponse.content = this.buildSyncHeader(true);

        ItemList cmds = new ItemList();
        outResponse.detail = cmds;

            AlertNode alert = new AlertNode();
            alert.index = cmdIds.next();
            alert.setIntValue(context.status);

            ComponentHolder meta = new ComponentHolder();

                ItemReference primaryRef = new ItemReference();
                primaryRef.value = "./card";
                ItemRef listRef = new ItemRef();
                listRef.value = "./pb.cvf";
                meta.itemTarget = primaryRef;
                meta.itemSource = listRef;

                DataHolder metaBody = new DataHolder();

                    DataLocation dbLocation = new DataLocation();
                    dbLocation.name = context.syncData.lastAnchor;
                    dbLocation.value = context.syncData.getDeviceId();

                    metaBody.getData().header = dbLocation;

                meta.itemMeta = metaBody;

            alert.addComponent(meta);

            cmds.addElement(alert);

        // The device-info Put is sent only when the stored sync data is empty.
        if(context.syncData.isEmpty()) {
            FormItem devInp = new PutNode();
            devInp.index = cmdIds.next();

                ComponentHolder devInfoItem = new ComponentHolder();

                    DataHolder targetItem = new DataHolder();

                    targetItem.getData().text = "application/vnd.syncml-devinf+wbxml";
                    devInp.style = targetItem;

                    ItemRef devInfSource = new ItemRef();
                    devInfSource.value = "./devinf11";

                devInfoItem.itemSource = devInfSource;

                NodeRef devInfoData = new NodeRef();
                devInfoData.insertChild(0, buildDeviceInfo());
                devInfoItem.tabBar = devInfoData;

            devInp.addComponent(devInfoItem);

            cmds.addElement(devInp);
        }

        cmds.loaded = true;
    }

    /**
     * Every call takes one message id. The session id becomes the header's text id, the target is
     * serverUrl and the source is the IMEI. With credentials, a basic-auth block and the buffer
     * size from SyncTask.chooseBufferSize are added.
     */
    private ParsedElement buildSyncHeader(boolean withCredentials) {
        ParsedElement header = new ParsedElement();
        header.type = new StringBuffer().append(sessionId).toString();
        header.count = msgIds.next();
        header.name = "1.1";
        header.value = "SyncML/1.1";

        ItemReference target = new ItemReference();
        target.value = serverUrl;

        header.sourceNode = target;
        ItemRef source = new ItemRef();
        source.value = DeviceInfo.getImei();

        header.extraNode = source;

        if(withCredentials) {
            SlotBinder credential = new SlotBinder();
            header.childNode = credential;

                DataHolder basic = new DataHolder();

                    MetInf creds = basic.getData();
                    creds.type = 2;
                    creds.text = "syncml:auth-basic";

                NodeRef tokenNode = new NodeRef();
                tokenNode.value = getAuthToken();

            credential.secondary = tokenNode;
            credential.primary = basic;

            DataHolder param = new DataHolder();

            param.getData().startTime = SyncTask.chooseBufferSize();

            header.listNode = param;
        }

        return header;
    }

    private String getAuthToken() {
        if(cachedAuth != null) {
            return cachedAuth;
        }

        String raw = new StringBuffer().append(UserSession.getAccount()).append(':').
                append(UserSession.getPassword()).toString();

        // The encoded value is kept in cachedAuth, so the account and password are read once per
        // session unless a 401 or 407 status clears it.
        cachedAuth = CredentialEncoder.encode(raw);

        return cachedAuth;
    }

    public final void handleResponse(SyncMLDocument response) {
        // The previous outgoing message and any leftover queued replies are dropped before the new
        // message is read.
        releaseResponses();

        if(aborted) {
            return;
        }

        cmdIds.reset();
        inResponse = response;
        // The URL for later messages is taken from the incoming header's label.
        serverUrl = inResponse.content.label;

        try {
            processIncoming();
        } catch (Exception e) {
            if(AppConfig.debugMode) {
                System.out.println(new StringBuffer("SyncEngine(202): ").append(e.toString()).toString());
            }
            // A failure while reading sets 506, which also stops the session.
            setStatus(506);
        }

        if(aborted) {
            return;
        }

        if(syncState == 0) {
            return;
        }
        if(statusCode != 200 && statusCode != 212) {
            // For 407, handleStatus clears the token without stopping, so startSync rebuilds the
            // first message with fresh credentials.
            if(statusCode == 407) {
                syncState = 1;
                startSync();
                return;
            }
            if(statusCode == 401) {
                startSync();
                return;
            }
            // Any other failing header status ends the session.
            syncState = 0;
            return;
        }
        try {
            // A failure in startReply is only logged, and the status replies are still processed.
            startReply();
        } catch (Exception e) {
            if(AppConfig.debugMode) {
                System.out.println(new StringBuffer("SyncEngine(227): ").append(e.toString()).toString());
            }
        }
        if(aborted) {
            return;
        }
        try {
            processSyncCommands();
        } catch (Exception e) {
            if(AppConfig.debugMode) {
                System.out.println(new StringBuffer("SyncEngine(233): ").append(e.toString()).toString());
            }
            setStatus(506);
        }
        // The session finishes when state 4 meets a selected server message and no replies are
        // queued.
        if(syncState == 4 && (pendingCommands == null || pendingCommands.size() == 0) && inResponse.isSelected()) {
            syncState = 5;
        }
        if(pendingCommands != null) {
            // Queued replies get command ids after the one used by the SyncHdr status, in queue
            // order.
            for(int i = 0; i < pendingCommands.size(); i++) {
                Paginated cmd = (Paginated)pendingCommands.elementAt(i);
                cmd.setCount(cmdIds.next());
                outResponse.detail.addElement(cmd);
            }
            pendingCommands.removeAllElements();
        }

        if(aborted) {
            return;
        }

        // States 1 and 2 go on to send the next local batch, with 1 first moving to 2. State 3
        // answers a server Sync with ContactSync's outgoing command. State 4 sends an empty 222
        // Alert. States 3 and 4 copy the server's selected flag. Any other state returns without
        // adding anything.
        switch(syncState) {
        case 1:
            syncState = 2;
            break;

        case 2:
            break;

        case 3:
            FormItem outgoing = itemHandler.outgoing;
            if(outgoing != null) {
                outgoing.index = cmdIds.next();
                outResponse.detail.addElement(outgoing);
            }
            if(inResponse.isSelected()) {
                outResponse.setSelected(true);
                syncState = 4;
            } else {
                outResponse.setSelected(false);
            }
            return;

        case 4:
            sendEmptyAlert();
            if(inResponse.isSelected()) {
                outResponse.setSelected(true);
            } else {
                outResponse.setSelected(false);
            }
            return;

        default:
            return;
        }

        SyncNode batch;
        // When the batch just taken is the last one, the reply is marked selected and the state
        // moves to 4. When no batch is left, a 222 Alert is sent unless the server's message is
        // selected, and the state moves to 4 either way.
        if((batch = itemHandler.nextBatch()) != null) {
            if(!itemHandler.hasMore()) {
                outResponse.setSelected(true);
                syncState = 4;
            } else {
                outResponse.setSelected(false);
            }
            // Ids are assigned before the batch is appended, so its children are numbered after
            // the replies queued above.
            processCommandTree((Paginated)batch);
            outResponse.detail.addElement(batch);
        } else {
            if(!inResponse.isSelected()) {
                sendEmptyAlert();
                outResponse.setSelected(false);
            } else {
                outResponse.setSelected(true);
            }
            syncState = 4;
        }
    }

    /**
     * Numbers the command, then numbers the children of kinds 4, 84 and 99 depth first. For
     * example, a Sync with two plain children takes ids n, n+1 and n+2. Children of other kinds
     * are not visited.
     */
    private void processCommandTree(Paginated cmd) {
        cmd.setCount(cmdIds.next());
        Vector children = null;
        switch(cmd.getKind()) {
        case 4:
            children = ((AtomicContainer)cmd).items;
            break;

        case 84:
            children = ((SequenceNode)cmd).sequenceCommands;
            break;

        case 99:
            children = ((SyncNode)cmd).syncCommands;
            break;

        default:
            break;
        }
        if(children != null) {
            for(int i = 0; i < children.size(); i++) {
                processCommandTree((Paginated)children.elementAt(i));
            }

        }
    }

    // 遍历响应中的命令，并将每条命令分发给对应的处理方法以生成状态回复。
    private void processSyncCommands() {
        Vector elements = inResponse.detail.elements;
        if(elements != null) {
            for(int i = 0; i < elements.size(); i++) {
                if(aborted) {
                    return;
                }
                Paginated command = (Paginated)elements.elementAt(i);
                // Each kind selects the handler that matches its cast; other kinds get no status
                // reply.
                switch(command.getKind()) {
                    case 1:
                        handleAlert((AlertNode)command);
                        break;
                    case 38:
                        handleDevInfo((GetElement)command);
                        break;
                    case 46:
                        handleMap((MapElement)command);
                        break;
                    case 75:
                        handleResultsReply((PutNode)command);
                        break;
                    case 99:
                        handleSync((SyncNode)command);
                        break;
                    default:
                        break;
                }
            }

        }
    }

    /**
     * The status refers to the server message id and the alert's command id, and echoes the
     * alert's code. For every alert other than 222, each item also gets an entry carrying the
     * anchor value from the item's meta.
     */
    private void handleAlert(AlertNode alert) {
        StatusNode status = new StatusNode();
        status.name = (new StringBuffer()).append(this.inResponse.content.count).toString();
        status.pageSize = alert.index;
        status.path = alert.getTitle();
        status.setStatusCode(alert.width);
        this.addCommand(status);
        Vector items = alert.children;
        if (items != null) {
            for(int i = 0; i < items.size(); ++i) {
                ComponentHolder item = (ComponentHolder)items.elementAt(i);
                if(item.itemSource != null) {
                    status.appendSourceRef(item.itemSource.value);
                }

                if(item.itemTarget != null) {
                    status.appendTargetRef(item.itemTarget.value);
                }

                if(alert.getIntValue() != 222) {
                    ComponentHolder meta = new ComponentHolder();
                    NodeRef deviceNode = new NodeRef();
                    DataLocation resultDetails = new DataLocation();
                    DataLocation result = item.itemMeta.getAnchor();
                    if(result != null) {
                        resultDetails.value = result.value;
                    }

                    deviceNode.insertChild(14, resultDetails);
                    meta.tabBar = deviceNode;
                    status.addItem(meta);
                }
            }
        }
    }

    /**
     * The status swaps the Sync's references: its detail becomes the source ref and its owner the
     * target ref. Every child whose hasNext is false then gets its own status. For kinds 0, 9, 17
     * and 77, the item source and target refs are also copied.
     */
    private void handleSync(SyncNode sync) {
        String src = sync.owner.value;
        String dst = sync.detail.value;
        StatusNode status = new StatusNode();
        status.name = (new StringBuffer()).append(this.inResponse.content.count).toString();
        status.pageSize = sync.index;
        status.path = sync.getTitle();
        status.appendSourceRef(dst);
        status.appendTargetRef(src);
        status.setStatusCode(sync.width);
        this.addCommand(status);
        Vector commands = sync.syncCommands;
        if(commands != null) {
            for(int i = 0; i < commands.size(); ++i) {
                if(this.aborted) {
                    return;
                }

                Paginated chk;
                // Children with hasNext true are skipped and get no status.
                if((chk = (Paginated)commands.elementAt(i)).hasNext()) {
                    continue;
                }

                status = new StatusNode();
                status.name = (new StringBuffer()).append(this.inResponse.content.count).toString();
                status.pageSize = chk.getPage();
                status.path = chk.getTitle();
                status.setStatusCode(chk.getCount());
                this.addCommand(status);

                    switch (chk.getKind()) {
                case 0:
                case 9:
                case 17:
                case 77:
                    Vector items;
                    if((items = ((FormItem)chk).children) != null) {
                        for(int k = 0; k < items.size(); ++k) {
                            ComponentHolder putKey = (ComponentHolder)items.elementAt(k);
                            if(putKey.itemSource != null) {
                                status.appendSourceRef(putKey.itemSource.value);
                            }

                            if(putKey.itemTarget != null) {
                                status.appendTargetRef(putKey.itemTarget.value);
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    private void handleSyncCommand(SyncNode batch) {
        try {
            // A stopped session stays at 0, while a running one moves to 3 so handleResponse
            // answers with ContactSync's outgoing command.
            if(this.syncState != 0) {
                this.syncState = 3;
            }

            this.itemHandler.processBatch(batch);
        } catch (Exception e) {
            // The batch's changes are not all applied: the session ends with 506.
            setStatus(506);
        }
    }

    // 首轮处理响应中的命令：记录状态码、更新同步类型并接收服务器下发的数据。
    private void processIncoming() {
        // This pass runs before the reply is built, so status codes set here, such as 200 on a
        // Get, are echoed by processSyncCommands.
        Vector elements = inResponse.detail.elements;
        for(int i = 0; i < elements.size(); i++) {
            if(aborted) {
                return;
            }
            Paginated command = (Paginated)elements.elementAt(i);
            switch(command.getKind()) {
                case 1:
                    handleServerAlert((AlertNode)command);
                    break;
                case 38:
                    setStatusOk((GetElement)command);
                    break;
                case 94:
                    handleStatus((StatusNode)command);
                    break;
                case 99:
                    handleSyncCommand((SyncNode)command);
                    break;
                default:
                    break;
            }
        }
    }

    // 服务器 Alert 的值不为 222 时，记录同步类型并打开联系人。
    private void handleServerAlert(AlertNode alert) {
        if(alert.getIntValue() != 222) {
            context.status = alert.getIntValue();
            itemHandler.openContacts();
        }
    }

    private static void setStatusOk(GetElement request) {
        // handleDevInfo later copies this width into its status, so an incoming Get is answered
        // with 200.
        request.width = 200;
    }

    // 处理服务器返回的状态：SyncHdr 记录状态码并在失败时停止同步，其余命令把结果交给联系人同步。
    private void handleStatus(StatusNode status) {
        int result = status.getStatusCode();
        String path;
        // On a SyncHdr status, 407 leaves syncState unchanged so handleResponse can restart. 401
        // and any other failing code stop the session.
        if((path = status.path).equals("SyncHdr")) {
            statusCode = result;
            if(result == 212 || result == 200) {
                // 200 或 212：头部状态正常
            } else if(result == 407) {
                cachedAuth = null;
                return;
            } else if(result == 401) {
                cachedAuth = null;
                syncState = 0;
                return;
            } else {
                syncState = 0;
                return;
            }
        } else if(path.equals("Sync")) {
            if(result != 200) {
                syncState = 0;
                return;
            }
        } else {
            Vector targets;
            // Only Replace, Add, Delete and Copy statuses reach ContactSync, once for each source
            // ref with the same path and code.
            if((path.equals("Replace") || path.equals("Add") || path.equals("Delete") ||
                    path.equals("Copy")) && (targets = status.sourceRefs) != null) {
                for(int i = 0; i < targets.size(); i++) {
                    String target = (String)targets.elementAt(i);
                    itemHandler.onResult(target, path, result);
                }
            }
        }
    }

    /**
     * Answers a Get with a status and a result that carries fresh device info. Both refer to the
     * same server message id and command id.
     */
    private void handleDevInfo(GetElement request) {
        StatusNode status = new StatusNode();
        status.name = (new StringBuffer()).append(this.inResponse.content.count).toString();
        status.pageSize = request.index;
        status.path = request.getTitle();
        status.setStatusCode(request.width);
        this.addCommand(status);
        ResultItem get = new ResultItem();
        get.title = (new StringBuffer()).append(this.inResponse.content.count).toString();
        get.count = request.index;
        ComponentHolder item = new ComponentHolder();
        DataHolder metaBody = new DataHolder();
        metaBody.getData().text = "application/vnd.syncml-devinf+wbxml";
        get.style = metaBody;
        ItemRef source = new ItemRef();
        source.value = "./devinf11";
        item.itemSource = source;
        NodeRef deviceNode = new NodeRef();
        deviceNode.insertChild(0, this.buildDeviceInfo());
        item.tabBar = deviceNode;
        get.addComponent(item);
        this.addCommand(get);
    }

    /**
     * As in handleSync, the Map's references are swapped in the status.
     */
    private void handleMap(MapElement map) {
        String src = map.legend.value;
        String dst = map.scale.value;
        StatusNode status = new StatusNode();
        status.name = (new StringBuffer()).append(this.inResponse.content.count).toString();
        status.pageSize = map.index;
        status.path = map.getTitle();
        status.appendSourceRef(dst);
        status.appendTargetRef(src);
        status.setStatusCode(map.width);
        this.addCommand(status);
    }

    private void handleResultsReply(PutNode results) {
        StatusNode status = new StatusNode();
        status.name = (new StringBuffer()).append(this.inResponse.content.count).toString();
        status.pageSize = results.index;
        status.path = results.getTitle();
        status.setStatusCode(results.width);
        this.addCommand(status);
    }

    /**
     * The reply header carries no credentials. The SyncHdr status takes the first command id after
     * the reset in handleResponse, and its refs are copied from the incoming header's sourceNode
     * and extraNode. Its code is 200 while running and 512 once stopped.
     */
    private void startReply() {
        outResponse = new SyncMLDocument();
        ParsedElement header = buildSyncHeader(false);
        outResponse.content = header;
        outResponse.detail = new ItemList();
        StatusNode status = new StatusNode();
        status.count = cmdIds.next();
        status.pageSize = 0;
        status.name = new StringBuffer().append(inResponse.content.count).toString();
        status.path = "SyncHdr";
        status.appendTargetRef(inResponse.content.sourceNode.value);
        status.appendSourceRef(inResponse.content.extraNode.value);
        status.setStatusCode(syncState != 0 ? 200 : 512);
        outResponse.detail.addElement(status);
    }

    /**
     * The 222 Alert names the IMEI as its source and serverUrl as its target, and takes the next
     * command id.
     */
    private void sendEmptyAlert() {
        AlertNode alert = new AlertNode();
        alert.setIntValue(222);
        ComponentHolder meta = new ComponentHolder();
        ItemRef listRef = new ItemRef();
        listRef.value = DeviceInfo.getImei();
        ItemReference primaryRef = new ItemReference();
        primaryRef.value = serverUrl;
        meta.itemSource = listRef;
        meta.itemTarget = primaryRef;
        alert.addComponent(meta);
        alert.index = cmdIds.next();
        outResponse.detail.addElement(alert);
    }

    // 释放会话资源：关闭联系人同步并清空消息、计数器和命令引用。
    public final void reset() {
        // The counters and ContactSync are left null, so the engine cannot be started again
        // afterwards; errors during cleanup are ignored.
        try {
            cmdIds = null;
            msgIds = null;
            inResponse = null;
            outResponse = null;
            if (pendingCommands != null) pendingCommands.removeAllElements();
            pendingCommands = null;
            if (itemHandler != null) itemHandler.close();
            itemHandler = null;
            serverUrl = null;
        } catch (Throwable t) {
        }
    }

    /**
     * Sets the flag, cancels ContactSync and stops the session, so isDone becomes true and
     * handleResponse ignores later messages.
     */
    public final void abort() {
        aborted = true;
        if(itemHandler != null) {
            itemHandler.cancel();
        }
        syncState = 0;
    }

    private DevInfNode buildDeviceInfo() {
        DevInfNode devInfo = new DevInfNode();
        devInfo.text = "1.1";
        devInfo.address = DeviceInfo.getVendor();
        DeviceInfo.getSeries();
        devInfo.title = DeviceInfo.getImei();
        devInfo.phone = "phone";
        devInfo.deleted = true;
        devInfo.flagged = true;
        // context.result adds its vCard data to the device-info node before it is returned.
        context.result.exportVCard(devInfo);

        return devInfo;
    }
}
