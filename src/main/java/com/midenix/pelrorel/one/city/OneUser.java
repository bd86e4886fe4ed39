package com.midenix.pelrorel.one.city;

import java.util.List;

/**
 * One user of the recommend list as the server sends it. online 0 means online.
 */
public class OneUser {
    public String userId;
    public String userIcon;
    public String nickName;
    public String city;
    public int online;
    public int sex;
    public int age;
    public List<Interest> interest;

    public static class Interest {
        public String name;
    }
}
