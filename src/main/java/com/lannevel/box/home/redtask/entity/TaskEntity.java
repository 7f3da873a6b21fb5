/*
 * A read-only holder: the private fields have no setters, so whatever builds it must set them by
 * reflection, as a JSON mapper does by field name.
 */
package com.lannevel.box.home.redtask.entity;

/**
 * A red-packet task: its title, what a tap does (todo_type) and the value that goes with it (todo: a tab key or a
 * page url).
 */
public class TaskEntity {
    private String title;
    private String todo_type;
    private String todo;

    public String getTitle() {
        return title;
    }

    public String getTodo_type() {
        return todo_type;
    }

    public String getTodo() {
        return todo;
    }
}
