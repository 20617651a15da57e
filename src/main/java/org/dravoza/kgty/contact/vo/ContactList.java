/*
 * Holds an address book as a HashMap from Long keys to Contact objects, with add, remove and key
 * lookups plus a search by display name and phone number; being Serializable, it can be passed on
 * together with its map.
 */
package org.dravoza.kgty.contact.vo;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 *
 * @typeName  ContactList
 *
 * @Description  通訊錄dto
 */
public class ContactList implements Serializable{


    private static final long serialVersionUID = 9072898086196217958L;

    private Map<Long, Contact> contacts = new HashMap<Long, Contact>();


    /**
     * Returns the live map, not a copy, so changes made through it show up here.
     */
    public Map<Long, Contact> getContacts() {
        return contacts;
    }


    public void setContacts(Map<Long, Contact> contacts) {
        this.contacts = contacts;
    }

    /**
     * add
     *
     *
     * @param key 索引
     * @param contact 联系人信息
     */
    public void addContact(Long key, Contact contact) {
        this.contacts.put(key, contact);
    }


    /**
     * remove
     *
     *
     * @param contact 联系人
     */
    public void removeContact(Contact contact) {
        // Removes through the values view, which drops only the first entry whose value equals
        // contact; if the same contact sits under two keys, one stays.
        this.contacts.values().remove(contact);
    }

    /**
     * remove
     *
     *
     * @param id 索引
     */
    public void removeContact(Long id) {
        this.contacts.remove(id);
    }

    /**
     * 判斷指定號碼和名字的對象是否在通訊錄中
     *
     *
     * @param phone 号码
     * @param name 名字
     *
     * @return contact 存在则返回对象,不存在则为null
     */
    public Contact isExist(String phone, String name) {

        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(name)) {
            return null;
        }
        Collection<Contact> col = contacts.values();
        Contact contact = null;
        Iterator<Contact> it = col.iterator();

        while(it.hasNext()) {
            Contact q = it.next();
            // The name must match exactly but the phone only as a substring, so a query of 12345
            // matches a stored 0912345678; among several matches, HashMap order decides which one
            // is returned.
            if (q.getDisplayName().equals(name) && q.getPhone().contains(phone)) {
                contact=q;
                break;
            }
        }
        return contact;
    }


    public Contact get(Object key) {
        return contacts.get(key);
    }



    public int size() {
        return contacts.size();
    }

    public void addAll(ContactList contactList) {
        contacts.putAll(contactList.getContacts());
    }

    public void clear() {
        contacts.clear();
    }

    public void remove(Contact contact) {
        contacts.values().remove(contact);
    }

}
