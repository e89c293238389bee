package com.ixdelix.entity;

/*
* 品牌详情的内容和ID
*/
public class BrandContent {

        /**
         * Holds one brand detail entry; the id is kept as text.
         */
        public String content;//": "内容"
        public String id;//": "id"
}
