/*
 * Routes replies to per-message subscribers by reflection. Registering a message id finds the
 * subscriber's one-argument public methods named after the command plus Start and End, stores them
 * under that id, and arms a ten-second timer. A reply for that id whose command passes the
 * two-list check calls Start and drops the entry. If the entry is still there when the timer
 * fires, End is called and the entry is dropped.
 */
package com.valdezo.socket.respone;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class EventBus {
    /**
     * Shared by every instance and replaced with an empty map by each constructor call, so
     * building a second EventBus discards all pending subscriptions. Keyed by message id; a later
     * registration with the same id overwrites the earlier one.
     */
    public static Map<String, SubscriberMethod> map;
    /**
     * Commands from the first constructor string, split on commas with no trimming; a reply whose
     * command is literally "command" is routed only when its subscription's command is in this
     * list.
     */
    public ArrayList<String> list1 = new ArrayList<String>();
    /**
     * Commands from the second constructor string; any other reply command must match one of
     * these.
     */
    public ArrayList<String> list2 = new ArrayList<String>();

    /**
     * For example one = "login,logout" and two = "query" gives list1 [login, logout] and list2
     * [query].
     */
    public EventBus(String one, String two) {
        String[] ones = one.split(",");
        for (int i = 0; i < ones.length; i++) {
            list1.add(ones[i]);
        }
        ones = two.split(",");
        for (int i = 0; i < ones.length; i++) {
            list2.add(ones[i]);
        }
        map = new HashMap<String, SubscriberMethod>();
    }

    /**
     * @return one表示在第一组命令中 two表示在第二组命令中 都不在则为空串
     */
    public String isOneOrTwo(String command) {
        String str = "";
        for (int i = 0; i < list1.size(); i++) {
            if (command.equals(list1.get(i))) {
                str = "one";
                break;
            }
        }
        // The first list wins: a command in both lists yields "one", because the second loop runs
        // only when the first found nothing.
        if ("".equals(str)) {
            for (int i = 0; i < list2.size(); i++) {
                if (command.equals(list2.get(i))) {
                    str = "two";
                }
            }
            return str;
        } else {
            return str;
        }
    }

    public synchronized void register(Object subscriber, String command,
                                      String messageid) {
        registerNew(subscriber.getClass(), command, subscriber, messageid);
    }

    /**
     * Drops the subscriptions of these message ids (a screen that closes), so neither their Start
     * nor their End is called any more.
     */
    public synchronized void unRegister(java.util.List<String> messageids) {
        // A null list is ignored; ids with no entry are skipped by remove.
        if (messageids == null) {
            return;
        }
        for (String messageid : messageids) {
            map.remove(messageid);
        }
    }

    /**
     * 通知订阅者
     */
    public synchronized void startRegister(String messageid, final String o,
                                           String command) {
        // Strips every "_ret", so a reply command such as "query_ret" is matched as "query".
        command = command.replaceAll("_ret", "");
        SubscriberMethod subscription = map.get(messageid);
        if (subscription != null) {
            final SubscriberMethod subscription1 = subscription;
            // Replies with the generic command "command" are checked against the command stored at
            // registration, which must be in list1. Any other reply command must itself be in
            // list2. Otherwise nothing is called and the entry stays for the timer.
            if ("command".equals(command)) {
                String mCommand = subscription1.command;
                String st = isOneOrTwo(mCommand);
                if (!"one".equals(st)) {
                    return;
                }
            } else {
                String st = isOneOrTwo(command);
                if (!"two".equals(st)) {
                    return;
                }
            }
            try {
                // The entry is removed only after the call, so if Start throws, the entry remains
                // and the ten-second timer still calls End.
                subscription1.methodStart.invoke(subscription1.objectStart, o);
                //调用后即删除订阅
                map.remove(messageid);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds the subscription for msgid from the class's public methods, including inherited ones.
     * Both Start and End are bound to the same objects instance.
     */
    public void registerNew(Class<?> subscriber, String command, Object objects,
                            final String msgid) {
        Method[] methods = subscriber.getMethods();
        final SubscriberMethod methodNew = new SubscriberMethod();
        methodNew.command = command;
        Method methodStart;
        Class<?> eventTypeStart;
        Method methodEnd;
        Class<?> eventTypeEnd;
        for (Method method : methods) {
            String methodName = method.getName();
            // Only the exact names command+"Start" and command+"End" with one parameter count; for
            // example, command "login" matches loginStart(String). If several overloads qualify,
            // the last one returned wins; if none match, those fields stay null.
            if (methodName.equals(command + "Start")
                    || methodName.equals(command + "End")) {
                Class<?>[] paramsss = method.getParameterTypes();
                if (paramsss.length == 1) {
                    Class<?> whiteList = paramsss[0];
                    if (methodName.equals(command + "Start")) {
                        methodStart = method;
                        eventTypeStart = whiteList;
                        methodNew.methodStart = methodStart;
                        methodNew.eventTypeStart = eventTypeStart;
                        methodNew.objectStart = objects;

                    }
                    if (methodName.equals(command + "End")) {
                        methodEnd = method;
                        eventTypeEnd = whiteList;
                        methodNew.methodEnd = methodEnd;
                        methodNew.eventTypeEnd = eventTypeEnd;
                        methodNew.objectEnd = objects;

                    }
                }
            }

        }
        // Stored even when no Start or End method was found.
        map.put(msgid, methodNew);

        // Each registration gets its own Timer thread, which the task cancels after its single
        // run.
        final Timer mTimer = new Timer();
        TimerTask mTimerTask = new TimerTask() {

            @Override
            public void run() {
                // The entry is absent here if startRegister already delivered a reply or
                // unRegister dropped it; in that case End is not called.
                final SubscriberMethod subscription1 = map.get(msgid);
                if (subscription1 != null) {
                    try {
                        // End receives a fixed string rather than reply data.
                        subscription1.methodEnd.invoke(subscription1.objectEnd,
                                "zzzzzzzzzzzzzzz");

                        Thread.sleep(50);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Runs even when End threw, so the entry never outlives the timer.
                map.remove(msgid);
                // 结束计时器线程
                mTimer.cancel();

            }
        };
        // Fires once, 10000 ms after registration.
        mTimer.schedule(mTimerTask, 10000);
    }

}
