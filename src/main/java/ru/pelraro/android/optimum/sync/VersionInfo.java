package ru.pelraro.android.optimum.sync;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.StringTokenizer;

import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.Logger;

/**
 * Класс для получения информации о текущей версии.
 */
public class VersionInfo
{
    /**
     * Старший номер.
     */
    private int majorVer;

    /**
     * Младший номер.
     */
    private int minorVer;

    /**
     * Релизный номер.
     */
    private int release;

    /**
     * Номер пакета обновлений.
     */
    private int servPack;

    /**
     * Номер сборки.
     */
    private int build;

    public String toString()
    {
        return String.format("%d.%d.%d.%dA(%03d)", majorVer, minorVer,
                             release, servPack, build);
    }

    /**
     * Определяет, что версия новее, чем указанная.
     * @param test Версия для сравнения.
     * @return <code>true</code>, если версия новее.
     */
    public boolean isNewerThan(VersionInfo test)
    {
        if (majorVer != test.majorVer)
        {
            return majorVer > test.majorVer;
        }
        if (minorVer != test.minorVer)
        {
            return minorVer > test.minorVer;
        }
        if (release != test.release)
        {
            return release > test.release;
        }
        if (servPack != test.servPack)
        {
            return servPack > test.servPack;
        }
        if (build != test.build)
        {
            return build > test.build;
        }

        // Equal versions are not newer, so a version is never newer than itself.
        return false;
    }

    /**
     * Определяет, что версии совпадают.
     * @param test Версия для сравнения.
     * @return <code>true</code>, если версии равны.
     */
    public boolean isEqual(VersionInfo test)
    {
        return majorVer == test.majorVer &&
               minorVer == test.minorVer &&
               release == test.release &&
               servPack == test.servPack &&
               build == test.build;
    }

    /**
     * Преобразовывает строку в объект.
     * @param line Строка с версией.
     * @return Объект с параметрами версии.
     */
    public static VersionInfo parseVersionInfo(String line)
    {
        VersionInfo info = null;
        try
        {
            StringTokenizer tok = new StringTokenizer(line.trim());        
            info = new VersionInfo();
            info.majorVer = Integer.parseInt(tok.nextToken(".").trim());
            info.minorVer = Integer.parseInt(tok.nextToken(".").trim());
            info.release = Integer.parseInt(tok.nextToken(".").trim());
            // The delimiter set ".A" stops the service pack at the letter A that toString writes
            // after it.
            info.servPack = Integer.parseInt(tok.nextToken(".A").trim());
            // Skips whatever lies between the service pack and the opening bracket; normally that
            // is only the letter A.
            tok.nextToken("(").trim();
            // Using both brackets as delimiters leaves only the digits of the build number, so a
            // leading zero such as 005 still parses as 5.
            info.build = Integer.parseInt(tok.nextToken("()").trim());

            // A trailing token after the closing bracket makes the whole string count as invalid.
            if (tok.hasMoreTokens())
                info = null;
        }
        catch (Exception e)
        {
            // A null line, a missing token or a non-numeric part all end here, and null is
            // returned instead of a thrown exception.
            Logger.warn("VersionInfo", "Cannot parse version string: " + line, e);
            info = null;
        }

        return info;
    }

    /**
     * Читает файл с информацией о версии.
     * @param filename Имя файла.
     * @return Объект с параметрами версии.
     */
    public static VersionInfo readFromFile(String filename)
    {
        try
        {
            BufferedReader reader = new BufferedReader(new FileReader(filename));
            try
            {
                // Only the first line is read; an empty file gives a null line, and parsing then
                // returns null.
                String line = reader.readLine();
                
                return parseVersionInfo(line);
            }
            finally
            {
                reader.close();
            }
        }
        catch (Exception e)
        {
            Logger.warn("VersionInfo", "Cannot read version from: " + filename, e);
            return null;
        }
    }
    
    /**
     * Записывает информацию о версии в файл.
     * @param filename Имя файла.
     * @return <code>true</code> в случае успешной записи.
     */
    public static boolean writeToFile(String filename, VersionInfo ver)
    {
        try
        {
            BufferedWriter writer = new BufferedWriter(new FileWriter(filename));
            try
            {
                writer.write(ver.toString());
            }
            finally
            {
                writer.close();
            }

            return true;
        }
        catch (Exception e)
        {
            Logger.warn("VersionInfo", "Cannot write version to: " + filename, e);
            return false;
        }
    }
    
    /**
     * @return Текущая версия приложения.
     */
    public static VersionInfo getCurrentVersion()
    {
        // Returns null if the application's version string is not in the toString format.
        return parseVersionInfo(OptimumApplication.app().getVersionString());
    }

}
