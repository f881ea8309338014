/*
 * Wraps a paged list of service orders by extending BaseListResponse with OrderEntity items.
 * OrderEntity keeps its state as a String status code, and its predicates and getOrderStatusString
 * all call equals on the literal codes. A null status therefore makes every predicate false and
 * yields an empty label. Each order also carries OrderListBean line items with fees stored as
 * ints.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PensionOrderResponse extends BaseListResponse<PensionOrderResponse.OrderEntity> {


    public static class OrderEntity implements Serializable {

        public String address;
        public String status;
        public String createTime;
        public String smallimg;

        public int totalfee;

        public String ispay;
        public String id;
        public String lxrlxdh;
        public String lxr;
        public String fwnrname;

        public ArrayList<String> photoList;
        public List<OrderListBean> orderList;

        /**
         * True only for status "0", even though getOrderStatusString gives both "0" and "1" the
         * waiting-for-acceptance label.
         */
        public boolean canCancle() {
            return "0".equals(status);
        }
        public boolean isFinish() {
            return "3".equals(status) || "4".equals(status);
        }
        public boolean isCancel() {
            return "9".equals(status);
        }
        public boolean toServer() {
            return "2".equals(status);
        }
        /**
         * 订单状态对应的显示文字
         */
        public String getOrderStatusString() {
            // Codes "0" and "1" give waiting for acceptance, "2" waiting for service, "3" and "4"
            // completed, and "9" cancelled; any other code gives the empty string. For example,
            // status "4" returns the completed label.
            String orderStatus;
            if ("0".equals(status) || "1".equals(status)) {
                orderStatus = "等待接单";
            } else if ("2".equals(status)) {
                orderStatus = "等待服务";
            } else if ("3".equals(status) || "4".equals(status)) {
                orderStatus = "已完成";
            } else if ("9".equals(status)) {
                orderStatus = "已取消";
            } else {
                orderStatus = "";
            }
            return orderStatus;
        }

        /**
         * OrderListBean is an inner class, so Java code must create it through an OrderEntity
         * instance. Java serialization of it also writes that enclosing OrderEntity.
         */
        public class OrderListBean implements Serializable {

            public String feeaddress;
            public String commenttime;
            public String memo;
            public String begintime;
            public String serverphone;
            public String yytime; //服务时间单位:例如 1小时
            public String realyysjd;
            public int fw_fee;
            public String yysjd;
            public String ispay;
            public String endtime;
            public String realyytime;
            public String servergender; //性别
            public int serverage;
            public String id;
            public String serverdescribe;  //服务内容详情
            public String serverid; // 护士id
            public String servername;//服务项目
            public String servertitle;
            public int gr_fee;
            public String status;
            public String xj;
            public int yb_fee;
            public String fwnrid;
            public String servertx;
            public int servercount;
            public String fwnrname;
        }
    }
}
