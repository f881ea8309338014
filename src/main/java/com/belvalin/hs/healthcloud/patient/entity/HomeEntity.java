/*
 * Holds the home screen payload as a tree of public fields: a top-level object with lists of
 * banners, function icons, portal modules, special services and articles, plus single blocks for
 * top-line messages, family health and a side advertisement. Every nested type only holds data,
 * except CloudTopLineEntity, whose conversion method flattens its messages into a list of title
 * strings. Fields are public and any list left unset stays null, so readers must check for null
 * before iterating.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import java.util.ArrayList;
import java.util.List;

public class HomeEntity {
    public List<AdvertisementsEntity> advertisements;
    public CloudTopLineEntity cloudTopLine;
    public FamilyHealthEntity familyHealth;
    public List<FunctionIconsEntity> functionIcons;
    public List<ArticleItem> information;
    /**
     * Kept as an int flag beside the specialService list; the two are separate fields and nothing
     * here keeps them consistent.
     */
    public int hasSpecialService;

    public List<ModulePortalEntity> modulePortal;
    public SideAdEntity sideAd;

    public List<SpecialServiceEntity> specialService;

    public static class AdvertisementsEntity {
        public String hoplink;
        public String imgUrl;
    }

    public static class FunctionIconsEntity {
        public int allowClose;
        public int certified;
        public String hoplink;
        public String id;
        public String imgUrl;
        public int isAdd;
        public String mainTitle;
        public int needPhone;
        public String recommendTitle;
        public int serviceType;
        public String subTitle;
        public int sort;
    }

    public static class FamilyHealthEntity {
        public FamilyMemberEntity familyMember;
        public TakeDrugsRemind takeDrugsRemind;
        public UserHealthEntity userHealth;

        public static class TakeDrugsRemind{
            public String id;
            public String name;
            public String remindTime;
            public String tarGetUrl;
        }

        public static class ExceptionItemsEntity {
            public String data;
            public int hightAndLow;
            public String name;
            public String testPeriod;
        }

        /**
         * FamilyMemberEntity has the same fields as UserHealthEntity plus uid, and both reuse
         * ExceptionItemsEntity for exceptionItems and healthItems.
         */
        public static class FamilyMemberEntity {
            public List<ExceptionItemsEntity> exceptionItems;
            public String headPhoto;
            public List<ExceptionItemsEntity> healthItems;
            public int healthStatus;
            public String mainTitle;
            public String subTitle;
            public String uid;
        }

        public static class UserHealthEntity {
            public List<ExceptionItemsEntity> exceptionItems;
            public String headPhoto;
            public List<ExceptionItemsEntity> healthItems;
            public int healthStatus;
            public String mainTitle;
            public String subTitle;
        }
    }


    public static class SpecialServiceEntity {
        public String hoplink;
        public String imgUrl;
        public String mainTitle;
        public String subTitle;
        public int loginOrRealName;
    }

    public static class SideAdEntity {
        public String hoplink;
        public String imgUrl;
        public int position;
    }

    public static class CloudTopLineEntity {
        public List<MessageEntity> message;

        public String iconUrl;

        /**
         * Returns null when message is null, an empty list when it is empty, and otherwise each
         * title in list order. Null titles are added as null, and a null element in message throws
         * a NullPointerException when its title is read. Example: two messages titled A and B give
         * [A, B].
         */
        public List<String> convertMessageEntityToString() {
            List<String> list = null;
            if (message != null) {
                list = new ArrayList<>();
                for (MessageEntity entity : message) {
                    list.add(entity.title);
                }
            }
            return list;
        }

        public static class MessageEntity {
            public String id;
            public String jumpUrl;
            public String title;
            public String type;
        }
    }

    public static class ModulePortalEntity {
        public String iconUrl;
        public String id;
        public String itemName;
        public String jumpUrl;
        public String mainTitle;
        public String subTitle;
        public int sort;
    }

}
