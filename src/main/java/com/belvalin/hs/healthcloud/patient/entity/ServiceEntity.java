package com.belvalin.hs.healthcloud.patient.entity;

public class ServiceEntity {
    //是否为唯一标识
    public String id;
    //图标链接地址
    public String imgUrl;
    //拥有哪一个按键，有哪一个网页
    public String hoplink;
    //标题
    public String mainTitle;
    public String recommendTitle;
    //是否是分割标题
    public boolean isdivider;
    public int needPhone;
    public int certified;
    public int serviceType;
    public int isAdd;
    public String buttonKey="";

    public ServiceEntity(){
    }

    /**
     * Builds a divider that holds only a title, so id stays null.
     */
    public ServiceEntity(String title) {
        mainTitle = title;
        isdivider = true;
    }

    private static final int SERVICETYPE_DEFAULT = 0;//该服务item不可删除
    private static final int SERVICETYPE_SPECIAL = 2;//定制服务
    private static final int IS_ADD_IN_MYSERVICE = 1;//该服务item不可添加到我的服务中

    public boolean isSpecialService(){
        return serviceType == SERVICETYPE_SPECIAL;
    }
    public boolean needVerified(){
        return certified == 1;
    }
    public boolean isAddInMyService(){
        return isAdd == IS_ADD_IN_MYSERVICE;
    }
    //该服务item不可删除,但仍然可以排序
    public boolean isCanDel(){
        // Only serviceType 0 blocks deletion. Special services (2) and any other value can be
        // deleted.
        return serviceType != SERVICETYPE_DEFAULT;
    }
    /**
     * Equality uses id alone, so entries with the same id match whatever else differs. An entry
     * whose id is null equals only itself.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (!(obj instanceof ServiceEntity))
            return false;

        ServiceEntity serviceEntity = (ServiceEntity) obj;
        return id != null && id.equals(serviceEntity.id);
    }

    /**
     * Hashes id only, to stay consistent with equals.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : super.hashCode();
    }
}
