/*
 * Static registry of message fragment factories, held in a public list where each factory's
 * position is its view index. The static block fills indices 0 to 15 in order, so getCount returns
 * 16 unless the list is later changed. getMessageShowingIndex maps a message type through
 * TYPE_INDEX to one of these indices. TYPE_INDEX starts empty here, and any type without an entry
 * maps to 0.
 */
package com.sankuai.xm.ui.messagefragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MessageManager {

    /**
     * add(index, element) with index equal to the current size appends. Adding out of order would
     * throw IndexOutOfBoundsException, and inserting in the middle would shift every later view
     * index.
     */
    public static final ArrayList<MessageInteractFragmentFactory> MESSAGE_INTERACT_FRAGMENT_FACTORIES = new ArrayList<>();

    static
    {
        // Index 0 is also the fallback that getMessageShowingIndex returns for types without an
        // entry, so such messages render as text.
        MESSAGE_INTERACT_FRAGMENT_FACTORIES.add(0, new MessageInteractFragmentFactory() {
            @Override
            public MessageFragment create() {
                return new TextMessageFragment();
            }
        });

        MESSAGE_INTERACT_FRAGMENT_FACTORIES.add(1, new MessageInteractFragmentFactory() {
            @Override
            public MessageFragment create() {
                return new VCardMessageFragment();
            }
        });

        MESSAGE_INTERACT_FRAGMENT_FACTORIES.add(2, new MessageInteractFragmentFactory() {
            @Override
            public MessageFragment create() {
                return new PictureMessageFragment();
            }
        });

        MESSAGE_INTERACT_FRAGMENT_FACTORIES.add(3, new MessageInteractFragmentFactory() {
            @Override
            public MessageFragment create() {
                return new VoiceMessageFragment();
            }
        });

        MESSAGE_INTERACT_FRAGMENT_FACTORIES.add(4, new MessageInteractFragmentFactory() {
            @Override
            public MessageFragment create() {
                return new SingleLinkMessageFragment();
            }
        });

        MESSAGE_INTERACT_FRAGMENT_FACTORIES.add(5, new MessageInteractFragmentFactory() {
            @Override
            public MessageFragment create() {
                return new MultiLinkMessageFragment();
            }
        });

        MESSAGE_INTERACT_FRAGMENT_FACTORIES.add(6, new MessageInteractFragmentFactory() {
            @Override
            public MessageFragment create() {
                return new CalendarMessageFragment();
            }
        });

        MESSAGE_INTERACT_FRAGMENT_FACTORIES.add(7, new MessageInteractFragmentFactory() {
            @Override
            public MessageFragment create() {
                return new LocationMessageFragment();
            }
        });

        MESSAGE_INTERACT_FRAGMENT_FACTORIES.add(8, new MessageInteractFragmentFactory() {
            @Override
            public MessageFragment create() {
                return new FileMessageFragment();
            }
        });

        MESSAGE_INTERACT_FRAGMENT_FACTORIES.add(9, new MessageInteractFragmentFactory() {
            @Override
            public MessageFragment create() {
                return new EmotionMessageFragment();
            }
        });

        MESSAGE_INTERACT_FRAGMENT_FACTORIES.add(10, new MessageInteractFragmentFactory() {
            @Override
            public MessageFragment create() {
                return new EventMessageFragment();
            }
        });

        MESSAGE_INTERACT_FRAGMENT_FACTORIES.add(11, new MessageInteractFragmentFactory() {
            @Override
            public MessageFragment create() {
                return new CustomMessageFragment();
            }
        });

        MESSAGE_INTERACT_FRAGMENT_FACTORIES.add(12, new MessageInteractFragmentFactory() {
            @Override
            public MessageFragment create() {
                return new VideoMessageFragment();
            }
        });

        MESSAGE_INTERACT_FRAGMENT_FACTORIES.add(13, new MessageInteractFragmentFactory() {
            @Override
            public MessageFragment create() {
                return new UnKnownMessageFragment();
            }
        });

        MESSAGE_INTERACT_FRAGMENT_FACTORIES.add(14, new MessageInteractFragmentFactory() {
            @Override
            public MessageFragment create() {
                return new PubNoticeMessageFragment();
            }
        });

        //加入这个顺序不能动
        MESSAGE_INTERACT_FRAGMENT_FACTORIES.add(15, new MessageInteractFragmentFactory() {
            @Override
            public MessageFragment create() {
                return new GeneralMessageFragment();
            }
        });
    }


    /**
     * Maps a message type code to a position in MESSAGE_INTERACT_FRAGMENT_FACTORIES. It is a plain
     * HashMap with no synchronization.
     */
    public static final Map<Integer, Integer> TYPE_INDEX = new HashMap<>();

    /**
     * 消息区视图种类数目
     */
    public static int getCount() {
        // Returns 16 with the factories registered above; each index stands for one distinct row
        // view kind.
        return MESSAGE_INTERACT_FRAGMENT_FACTORIES.size();
    }

    /***
     * 消息类型对应的视图索引，未注册的类型返回0
     * @param type
     */
    public static int getMessageShowingIndex(int type) {
        // A type with no entry yields 0, the text fragment. A type mapped to 5 yields the
        // multi-link fragment, even though that fragment's own TYPE is 7.
        return TYPE_INDEX.containsKey(type) ? TYPE_INDEX.get(type).intValue() : 0;
    }
}
