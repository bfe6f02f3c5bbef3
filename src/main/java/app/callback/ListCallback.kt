package app.callback

public interface ListCallback {

    /**
     * Has no name argument; onNamedList adds one to tell interfaces apart.
     */
    public fun onList(suffix: List<String>)

    /**
     * @param name 区分接口名称
     * @param suffix 返回列表
     */
    public fun onNamedList(name: String, suffix: List<String>)
}
