package com.ixdelix.entity;

import java.io.Serializable;

public class CommunityNotifyEntity implements Serializable {

    public String content;//content": "test",
    /**
     * createtime is in seconds. The sample 1501033124 has ten digits, not the thirteen of a
     * millisecond value.
     */
    public long createtime;//createtime": 1501033124,
    public String title;//title": "社群通知测试",
    /**
     * istop arrives as a string such as "0", so compare it as text.
     */
    public String istop;//istop": "0",
    public String id;//id": "7d14dd87-62cf-493d-79fe-32fee5369ed4",
    public String image;//image": "2017-07-26/20\/169163bd25175234ceb.jpeg",
    public String imagelarge;//"imagelarge": "2000002017-07-26/20\/169163bd25175234ceb.jpeg",
    public String communityid;//": "2000000006"

    private static final long serialVersionUID = -370871162027349341L;

}
