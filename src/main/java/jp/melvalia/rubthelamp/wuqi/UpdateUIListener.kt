package jp.melvalia.rubthelamp.wuqi

interface UpdateUIListener {
    /**
     * 发送 断开/连接成功/连接失败 通知消息
     */
    fun updateUI(code: Int, any: Any? = null)
}
