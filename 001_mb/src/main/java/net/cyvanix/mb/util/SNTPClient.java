package net.cyvanix.mb.util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class SNTPClient {
    // Tried in order until one answers. The setting sntp.servers, a comma separated list, takes
    // their place.
    private static String[] servers = new String[] {
        "ntp.ucsd.edu",
        "ntp-0.cso.uiuc.edu",
        "132.163.4.101",
        "129.6.15.28",
    };
    
    private static int TIMEOUT = 2000;
    
    /** 
     * @return Milliseconds elapsed since 1/1/1970 or 0 if error
     */
    public static long getTime() {
        long time = 0l;
        String setting = Settings.getInstance().getProperty("sntp.servers");
        String[] servers = setting == null? SNTPClient.servers : setting.split(",");
        for (int i=0; i<servers.length; ++i) {
            time = getTime(servers[i].trim());
            if (time > 0) return time;
        }
        return 0;
    }
    
    /** 
     * @return Milliseconds elapsed since 1/1/1970 or 0 if error
     */
    public static long getTime(String server) {
        DatagramSocket socket = null;
        try {
            byte[] buffer = new byte[48];
            buffer[0] = '#'; // version
            
            socket = new DatagramSocket();
            socket.setSoTimeout(TIMEOUT);
            InetAddress ip = InetAddress.getByName(server);
            socket.send(new DatagramPacket(buffer, buffer.length, ip, 123));
            
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            socket.receive(packet);
                        
            long ret = 0l;
            for (int i=0; i<8; ++i) {
                byte b = buffer[40+i];
                int val = (b & 0x80) == 0x80? 128 + (b & 0x7f) : b;
                ret += val * Math.pow(2, (3-i) * 8);
            }
            // Transmit time counts seconds from 1/1/1900; shift to 1/1/1970
            ret -= 2208988800l;
            // Convert to milliseconds since 1/1/1970
            return ret * 1000l;
        } catch (IOException e) {
            return 0l;
        } finally {
            if (socket != null) socket.close();
        }
    }
}
