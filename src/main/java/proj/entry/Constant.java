package proj.entry;

/**
 * 常量标记接口
 */
public interface Constant
{
}
